package io.github.valtetor.psychovillagers.server.psycho;

import java.util.Random;

/**
 * The fixed set of psycho sub-types.
 */
public enum PsychoType {

    /** The default type. */
    NORMAL(0.0F),

    /** Rare type, rolled with its spawn weight. */
    MIMIC(0.2F);

    public static final float MIMIC_KILL_CHANCE = 0.5F;

    /**
     * Cached once so each roll does not allocate a new array through values().
     */
    private static final PsychoType[] TYPES = values();

    private final float spawnWeight;

    PsychoType(float spawnWeight) {
        this.spawnWeight = spawnWeight;
    }

    public float spawnWeight() {
        return spawnWeight;
    }

    /**
     * Rolls a type for a freshly spawning psycho. NORMAL is the fallback, so the non-mimic
     * remainder of the distribution needs no explicit weight.
     */
    public static PsychoType rollSpawn(Random random) {
        // nextFloat is in [0, 1), so with MIMIC at 0.2 a roll below 0.2 gives MIMIC, and any roll
        // at or above the summed weights falls back to NORMAL.
        float roll = random.nextFloat();
        float cumulative = 0.0F;
        for (PsychoType type : TYPES) {
            // Zero-weight types are skipped so they add nothing to the cumulative total.
            if (type.spawnWeight <= 0.0F) continue;
            cumulative += type.spawnWeight;
            if (roll < cumulative) return type;
        }
        return NORMAL;
    }
}
