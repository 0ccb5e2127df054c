package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;

import java.util.Random;

import javax.annotation.Nullable;

/**
 * The kind of psycho villager. Spawn types are rolled by the config weights.
 */
public enum PsychoType {
    NORMAL,
    MIMIC,
    KIDNAPPER;

    /** Kill chance of a mimic. */
    public static final float MIMIC_KILL_CHANCE = 0.5f;

    /** Spawn weight from the config — a larger value is rolled proportionally more often. */
    public double weight() {
        return switch (this) {
            case NORMAL -> CommonConfig.PSYCHO_TYPE_NORMAL_WEIGHT.get();
            case MIMIC -> CommonConfig.PSYCHO_TYPE_MIMIC_WEIGHT.get();
            case KIDNAPPER -> CommonConfig.PSYCHO_TYPE_KIDNAPPER_WEIGHT.get();
        };
    }

    /** A non-negative weight enables the type. */
    public boolean isEnabled() {
        return weight() >= 0;
    }

    /**
     * Rolls a spawn type by the config weights on the given random. Types with a non-positive weight
     * are excluded; returns null when all are disabled.
     */
    @Nullable
    public static PsychoType rollSpawn(Random random) {
        // Only positive weights enter the total, so a zero weight counts as enabled yet is never
        // rolled.
        double total = 0;
        for (PsychoType type : values()) {
            double weight = type.weight();
            if (weight > 0) total += weight;
        }
        // All weights zero or negative means no type can spawn.
        if (total <= 0) return null;

        // For example, weights 3, 1, 0 give total 4. A roll in [0, 3) is NORMAL, [3, 4) is MIMIC,
        // and KIDNAPPER never comes up.
        double roll = random.nextDouble() * total;
        double cumulative = 0;
        for (PsychoType type : values()) {
            double weight = type.weight();
            if (weight <= 0) continue;
            cumulative += weight;
            if (roll < cumulative) return type;
        }
        return null;
    }
}
