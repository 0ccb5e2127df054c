// Stand-in for Minecraft 1.20.1: RandomSource, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() {
        // Wraps a fresh java.util.Random; the game's create builds a LegacyRandomSource from a
        // generated unique seed, so the sequences differ from the game's.
        return new JavaRandomSource(new Random());
    }

    static RandomSource create() {
        return m_216327_();
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    default int nextInt(int bound) {
        return m_188503_(bound);
    }

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** Backed by java.util.Random. */
    final class JavaRandomSource implements RandomSource {
        private final Random random;

        JavaRandomSource(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }
    }
}
