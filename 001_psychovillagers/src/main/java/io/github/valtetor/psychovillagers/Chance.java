package io.github.valtetor.psychovillagers;

import java.util.concurrent.ThreadLocalRandom;

public final class Chance {
    private Chance() {}

    /**
     * Rolls an integer-based chance.
     * @param chance chance in 0–100 (100 = guaranteed)
     * @return true if success
     */
    public static boolean roll(int chance) {
        if (chance < 0 || chance > 100) {
            throw new IllegalArgumentException("Integer chance must be between 0 and 100");
        }

        // nextInt(100) yields 0..99, so chance 0 never succeeds and 100 always does; e.g. 30
        // succeeds on 0..29.
        return ThreadLocalRandom.current().nextInt(100) < chance;
    }

    /**
     * Rolls a float-based chance.
     * @param chance chance in 0.0–1.0 (1.0 = guaranteed)
     * @return true if success
     */
    public static boolean roll(float chance) {
        if (Float.isNaN(chance) || chance < 0.0f || chance > 1.0f) {
            throw new IllegalArgumentException("Float chance must be between 0.0 and 1.0");
        }

        // nextFloat() is in [0,1), so 0.0 never succeeds and 1.0 always does; NaN is rejected
        // above because every comparison with it is false.
        return ThreadLocalRandom.current().nextFloat() < chance;
    }
}
