/*
 * Names player progress events as plain enum constants with no fields or methods; blank lines
 * group related events, such as the three corpse examinations.
 */
package io.github.valtetor.psychovillagers.progress;

/**
 * Discrete player progress events.
 */
public enum ProgressFlag {

    ENCOUNTERED_PSYCHO,
    WAS_NEAR_PSYCHO,

    SAW_HEADLESS_VILLAGER,
    OPENED_DOOR_FOR_HEADLESS,

    EXAMINED_VILLAGER_CORPSE,
    EXAMINED_ANIMAL_CORPSE,
    EXAMINED_PLAYER_CORPSE,

    KILLED_PSYCHO,
    KILLED_BY_PSYCHO,
    WITNESSED_PSYCHO_KILL,
    HEARD_ECHO_SCREAM,
    KILLED_PSYCHO_WANDERER,
    EXPERIENCED_PARANOIA,
    HEARD_PURGE_SIREN,

    QUESTIONED_VILLAGER,

    SURVIVED_PSYCHO_CHASE,
    CHASED_BY_PSYCHO;

}
