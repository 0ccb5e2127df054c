/*
 * Notepad operations a client can request; NotepadActionPacket sends them by ordinal, so the order
 * of the constants is part of the wire format.
 */
package io.github.valtetor.psychovillagers.notepad;

public enum NotepadAction {
    OPEN,
    SELECT_LIST,
    CREATE_LIST,
    RENAME_LIST,
    DELETE_LIST,
    MOVE_ENTRY,
    TOGGLE_SUSPECT,
    CYCLE_LIFE
}
