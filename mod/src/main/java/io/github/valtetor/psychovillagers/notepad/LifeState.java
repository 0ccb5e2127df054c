package io.github.valtetor.psychovillagers.notepad;

import java.util.Locale;

/**
 * Stored as an ordinal, so append new constants rather than reorder them.
 */
public enum LifeState {
    NONE,
    MISSING,
    DEAD;

    private static final LifeState[] VALUES = values();

    /**
     * Cycles NONE -> MISSING -> DEAD -> NONE.
     */
    public LifeState next() {
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    /**
     * An unknown ordinal gives NONE.
     */
    public static LifeState byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NONE;
    }

    public String translationKey() {
        return "gui.psycho_villagers.notepad.life." + name().toLowerCase(Locale.ROOT);
    }
}
