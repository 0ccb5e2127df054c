/*
 * Computes a player's purge objective score as a start value minus a per-minute drain plus a
 * per-player bonus kept in saved data; kills and deaths change only the bonus.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.PurgeConfig;

import net.minecraft.server.level.ServerPlayer;

/**
 * Utility for the Purge Objective score.
 *
 * <p>The live score is derived from the current game time minus the time the
 * score began updating.</p>
 */
public final class PurgeScoreManager {
    public static final int INNOCENT_KILL = -2500;
    public static final int PSYCHO_KILL = 500;
    public static final int DEATH_PENALTY = -5000;
    public static final int DRAIN_PER_MINUTE = 500;

    private static final long REAL_TICKS_PER_MINUTE = 60L * 20L;

    private PurgeScoreManager() {
    }

    public static boolean isEnabled() {
        return PurgeConfig.isObjectiveEnabled();
    }

    /**
     * Drain over 95/12 minutes divided by the night speed ratio, which falls back to 1 when not
     * positive. Ratio 1 gives 500 * 7.9167 = 3958.33, rounded to 3958, and ratio 2 gives 1979.
     */
    public static int startScoreForNight() {
        double ratio = PurgeConfig.nightSpeedRatio > 0.0 ? PurgeConfig.nightSpeedRatio : 1.0;
        double minutes = 95.0 / 12.0 / ratio;
        return (int) Math.round(DRAIN_PER_MINUTE * minutes);
    }

    public static int liveScore(ServerPlayer player) {
        PurgeEventHandler.PurgeObjectiveSavedData data =
                PurgeEventHandler.PurgeObjectiveSavedData.get(player.f_8924_.m_129783_());
        long start = data.getScoreStartGameTime();
        // A start time of zero or less means scoring has not begun, so nothing drains; a clock
        // behind the start is clamped to 0.
        long elapsed = start <= 0L ? 0L : Math.max(0L, player.f_8924_.m_129783_().m_46467_() - start);
        // Only whole 1200-tick minutes drain, so 2500 elapsed ticks drain 2 * 500 = 1000.
        long drained = (elapsed / REAL_TICKS_PER_MINUTE) * DRAIN_PER_MINUTE;
        long value = (long) startScoreForNight() - drained + data.getScoreBonus(player.m_20148_());
        // The sum is computed as a long and clamped into int range.
        if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) value;
    }

    public static void addKill(ServerPlayer player, int delta) {
        addDelta(player, delta);
    }

    public static void addDeath(ServerPlayer player) {
        addDelta(player, DEATH_PENALTY);
    }

    private static void addDelta(ServerPlayer player, int delta) {
        PurgeEventHandler.PurgeObjectiveSavedData data =
                PurgeEventHandler.PurgeObjectiveSavedData.get(player.f_8924_.m_129783_());
        data.addScoreBonus(player.m_20148_(), delta);
    }
}
