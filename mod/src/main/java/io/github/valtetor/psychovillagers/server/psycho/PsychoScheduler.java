/*
 * Decides when one psycho villager may attack. It holds the next allowed tick and a night-attack
 * plan in fields that are mirrored to the villager's persistent data, so they survive reloads. The
 * constructor restores the saved tick or sets a first rest delay, then restores or rolls the night
 * plan. isAttackAllowed gates attacks by tick unless purge mode is on or over, and
 * isNightAttackTime compares the planned time with the day clock. The kill and failed-chase rest
 * times are meant to be added to the current tick and passed to setNextMurderAllowedAfterTick.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public class PsychoScheduler {

    public static final String MURDER_ALLOWED_AFTER_TIME_KEY = "next_murder_plan_time_tick";
    public static final String WILL_ATTACK_AT_NIGHT_KEY = "pv_will_attack_at_night";
    public static final String NIGHT_ATTACK_TIME_KEY = "pv_night_attack_time";

    private static final Logger LOGGER = LogUtils.getLogger();

    private final Villager psychoVillager;

    /**
     * Holds an absolute tick, not a delay. It is written through setNextMurderAllowedAfterTick so
     * the field and the stored value stay equal.
     */
    private long nextMurderAllowedAfterTick;
    private boolean willAttackAtNight;
    private long nightAttackTime;

    public PsychoScheduler(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;

        CompoundTag data = psychoVillager.getPersistentData();

        // 4 = long tag type
        if (data.m_128425_(MURDER_ALLOWED_AFTER_TIME_KEY, 4)) {
            nextMurderAllowedAfterTick = data.m_128454_(MURDER_ALLOWED_AFTER_TIME_KEY);
            if (CommonConfig.DEBUG_LOG) {
                LOGGER.info("A psycho next attack allowed after: " + nextMurderAllowedAfterTick);
            }
        } else {
            // Debug mode uses a fixed 200-tick wait instead of the configured minutes.
            long delay = CommonConfig.DEBUG
                    ? 200L
                    : randomRestTicks(
                    CommonConfig.FIRST_ASSIGN_REST_MIN.get(),
                    CommonConfig.FIRST_ASSIGN_REST_MAX.get()
            );
            setNextMurderAllowedAfterTick(psychoVillager.m_9236_().m_46467_() + delay);

            if (CommonConfig.DEBUG_LOG) {
                LOGGER.info("New psycho next attack allowed after: " + nextMurderAllowedAfterTick);
            }
        }

        // Only the flag key decides whether a plan exists. The time is read with it because
        // rollAttackDayTime always writes both keys together.
        if (data.m_128441_(WILL_ATTACK_AT_NIGHT_KEY)) {
            willAttackAtNight = data.m_128471_(WILL_ATTACK_AT_NIGHT_KEY);
            nightAttackTime = data.m_128454_(NIGHT_ATTACK_TIME_KEY);
        } else {
            rollAttackDayTime();
        }
    }

    public void rollAttackDayTime() {
        // On this early return nothing is rolled or saved, so the fields keep false and 0.
        if (psychoVillager.m_9236_().m_5776_())
            return;

        CompoundTag data = psychoVillager.getPersistentData();

        long currentDayTime = psychoVillager.m_9236_().m_46468_() % 24000L;

        if (PurgeConfig.enabled) {
            willAttackAtNight = true;

            // A ratio of zero or less falls back to 1.0, so delays are not scaled to zero or
            // below.
            double nightSpeed = PurgeConfig.nightSpeedRatio > 0.0 ? PurgeConfig.nightSpeedRatio : 1.0;

            // Calculate night progress (goes from 0.0 to 1.0 as night progresses)
            double progress = (currentDayTime - 13500L) / 9500.0;
            progress = Math.max(0.0, Math.min(1.0, progress));

            // Calculate scaled limits: min stays the same, max converges linearly towards min at dawn
            long minDelay = Math.round(PurgeConfig.wandererAttackTimerMin * nightSpeed);
            long maxDelay = Math.round(PurgeConfig.wandererAttackTimerMax * nightSpeed);
            // Example: with min 100 and max 500 at progress 0.5, currentMax = 100 + 400 * 0.5 =
            // 300, so the delay is spread over 100..300.
            long currentMax = Math.round(minDelay + (maxDelay - minDelay) * (1.0 - progress));

            long delay = minDelay + (long) (Math.random() * (currentMax - minDelay + 1));
            long targetTime = currentDayTime + delay;

            // If targetTime goes past midnight (24000), wrap it back into the day!
            while (targetTime >= 24000) {
                targetTime -= 24000;
            }

            // Night is treated as 13500 to 23000; anything else counts as day.
            boolean isDay = targetTime < 13500L || targetTime > 23000;

            // A target outside the night window is redrawn uniformly over 13500..23000 instead of
            // being moved to the nearest edge.
            if (isDay) {
                // Pick a random time within the night window
                targetTime = 13500L + (long) (Math.random() * 9500.0);
            }

            nightAttackTime = targetTime;
        } else {
            // Outside purge mode a time in 13500..20500 is stored even when willAttackAtNight
            // comes out false.
            willAttackAtNight = Math.random() < CommonConfig.PSYCHO_NIGHT_ATTACK_CHANCE.get();
            // Time window 13500L to 20500L
            nightAttackTime = (long) (13500.0 + Math.random() * 7000.0);
        }

        data.m_128379_(WILL_ATTACK_AT_NIGHT_KEY, willAttackAtNight);
        data.m_128356_(NIGHT_ATTACK_TIME_KEY, nightAttackTime);
    }

    public boolean isAttackAllowed(long currentTick) {
        // isOver is checked first, so it blocks attacks even while purge mode is enabled.
        if (PurgeConfig.isOver) {
            return false;
        }
        if (PurgeConfig.enabled) {
            return true;
        }
        return currentTick >= nextMurderAllowedAfterTick;
    }

    public boolean isNightAttackTime() {
        if (!willAttackAtNight)
            return false;

        long dayTime = psychoVillager.m_9236_().m_46468_() % 24000L;
        boolean isDay = dayTime < 13500L || dayTime > 23000;

        // The attack is due strictly after the planned time and up to 23000. Example: with a plan
        // of 15000, time 15001 gives true and 23001 gives false. The plan is not consumed here, so
        // it stays true for the rest of that night.
        return !isDay && dayTime > nightAttackTime;
    }

    public void setNextMurderAllowedAfterTick(long tick) {
        nextMurderAllowedAfterTick = tick;
        psychoVillager.getPersistentData().m_128356_(MURDER_ALLOWED_AFTER_TIME_KEY, tick);
    }

    public long getNextMurderAllowedAfterTick() {
        return nextMurderAllowedAfterTick;
    }

    public boolean isWillAttackAtNight() {
        return willAttackAtNight;
    }

    /**
     * Unlike rollAttackDayTime, this setter and setNightAttackTime change only the fields and
     * write nothing to persistent data.
     */
    public void setWillAttackAtNight(boolean willAttackAtNight) {
        this.willAttackAtNight = willAttackAtNight;
    }

    public long getNightAttackTime() {
        return nightAttackTime;
    }

    public void setNightAttackTime(long nightAttackTime) {
        this.nightAttackTime = nightAttackTime;
    }

    /**
     * Rest time after a kill, chosen by the kind of target.
     */
    public long getCooldownTicksForTarget(LivingEntity target) {
        if (target instanceof Player) {
            return randomRestTicks(
                    CommonConfig.PLAYER_KILL_REST_MIN.get(),
                    CommonConfig.PLAYER_KILL_REST_MAX.get()
            );
        }

        if (target instanceof Villager) {
            return randomRestTicks(
                    CommonConfig.VILLAGER_KILL_REST_MIN.get(),
                    CommonConfig.VILLAGER_KILL_REST_MAX.get()
            );
        }

        return randomRestTicks(
                CommonConfig.OTHER_KILL_REST_MIN.get(),
                CommonConfig.OTHER_KILL_REST_MAX.get()
        );
    }

    public long getFailedChaseRestTicks() {
        return randomRestTicks(
                CommonConfig.FAILED_CHASE_REST_MIN.get(),
                CommonConfig.FAILED_CHASE_REST_MAX.get()
        );
    }

    private static long randomRestTicks(int minMinutes, int maxMinutes) {
        // Arguments are in minutes at 1200 ticks each. Swapped bounds are reordered and negative
        // values clamp to 0. Example: 2 and 5 minutes give 2400..6000 ticks, a span of 3600, with
        // both ends reachable.
        long minTicks = Math.max(0, Math.min(minMinutes, maxMinutes)) * 1_200L;
        long maxTicks = Math.max(0, Math.max(minMinutes, maxMinutes)) * 1_200L;
        long span = maxTicks - minTicks;
        return minTicks + (span <= 0 ? 0 : (long) (ThreadLocalRandom.current().nextDouble() * (span + 1)));
    }
}
