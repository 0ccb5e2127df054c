/*
 * Ranks quotes in ascending order: the selector compares them in declaration order, so UNIQUE
 * outranks all.
 */
package io.github.valtetor.psychovillagers.dialogue;

public enum QuotePriority {
    GENERIC,
    CONTEXT,
    STORY,
    SPECIAL,
    REACTION,
    EVENT,
    UNIQUE
}
