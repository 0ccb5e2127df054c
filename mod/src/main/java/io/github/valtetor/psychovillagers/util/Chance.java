package io.github.valtetor.psychovillagers.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Utility class for handling random chance calculations.
 * Uses ThreadLocalRandom.
 */
@SuppressWarnings("unused")
public final class Chance {
    
    // Prevent instantiation
    private Chance() {}
    
    /**
     * Rolls for success based on an integer percentage chance.
     * 
     * @param chance Integer percentage (0-100) where 0 = 0% chance, 100 = 100% chance
     * @return true if the roll succeeds, false otherwise
     * @throws IllegalArgumentException if chance is not between 0 and 100
     */
    public static boolean roll(int chance) {
        if (chance < 0 || chance > 100) {
            throw new IllegalArgumentException("Integer chance must be between 0 and 100");
        }
        
        // nextInt(100) yields 0..99, so chance 0 never succeeds and chance 100 always does; e.g.
        // chance 30 succeeds for rolls 0..29.
        int roll = ThreadLocalRandom.current().nextInt(100);
        return roll < chance;
    }
    
    /**
     * Returns a raw roll in 0..99 for callers that compare against their own thresholds.
     */
    public static int rollInt(){
        return ThreadLocalRandom.current().nextInt(100);
    }

    /**
     * Rolls for success based on a float chance.
     * 
     * @param chance Float value (0.0-1.0) where 0.0 = 0% chance, 1.0 = 100% chance
     * @return true if the roll succeeds, false otherwise
     * @throws IllegalArgumentException if chance is not between 0.0 and 1.0
     */
    public static boolean roll(float chance) {
        // NaN is checked on its own because every comparison with NaN is false and it would
        // otherwise pass the range check.
        if (Float.isNaN(chance) || chance < 0.0f || chance > 1.0f) {
            throw new IllegalArgumentException("Float chance must be between 0.0 and 1.0");
        }
        
        // nextFloat() yields [0.0, 1.0), so 0.0 never succeeds and 1.0 always does.
        return ThreadLocalRandom.current().nextFloat() < chance;
    }
    
    /**
     * Gets a random float between 0.0 and 1.0 for chance calculations.
     * 
     * @return Random float value between 0.0 and 1.0
     */
    public static float rollFloat() {
        return ThreadLocalRandom.current().nextFloat();
    }
}
