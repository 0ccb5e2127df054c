package io.github.valtetor.psychovillagers.dialogue;

/**
 * How often a quote may repeat; checked by QuoteSelector against player progress or the villager.
 */
public enum QuoteType {
    /** Always available */
    NORMAL,

    /** Can only be said once per player */
    ONCE,

    /** Can be said once per in-game day */
    ONCE_PER_DAY,

    /** Requires the player to have the event quote */
    EVENT_TRIGGERED,

    /** Requires the villager to have the quote */
    VILLAGER_SPECIFIC,
}
