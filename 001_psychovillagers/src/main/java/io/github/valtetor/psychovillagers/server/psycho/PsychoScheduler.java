/*
 * Tracks when one psycho villager may attack again and whether, and at what time of day, it
 * attacks at night. State lives in fields and is mirrored into the villager's persistent data. The
 * constructor restores state from that data, or else rolls a first cooldown and a night plan.
 * isAttackAllowed checks the cooldown against a tick. isNightAttackTime checks the time within the
 * day against the rolled target. Purge settings in PurgeConfig override both checks.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import org.slf4j.Logger;

/**
 * Manages psycho scheduling state: attack cooldowns and night timing.
 */
public class PsychoScheduler {
    /**
     * Keys read back by the constructor; the stored values outlive this object.
     */
    public static final String MURDER_ALLOWED_AFTER_TIME_KEY = "next_murder_plan_time_tick";
    public static final String WILL_ATTACK_AT_NIGHT_KEY = "pv_will_attack_at_night";
    public static final String NIGHT_ATTACK_TIME_KEY = "pv_night_attack_time";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Owner whose level clock and persistent data every method reads or writes.
     */
    private final Villager psychoVillager;

    /** Абсолютное игровое время (game time), после которого разрешена следующая атака. */
    private long nextMurderAllowedAfterTick;
    private boolean willAttackAtNight;
    private long nightAttackTime;

    public PsychoScheduler(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;

        var psychoVillagerData = psychoVillager.getPersistentData();

        // 4 = long tag type
        if (psychoVillagerData.m_128425_(MURDER_ALLOWED_AFTER_TIME_KEY, 4)) {
            nextMurderAllowedAfterTick = psychoVillagerData.m_128454_(MURDER_ALLOWED_AFTER_TIME_KEY);
            if (CommonConfig.DEBUG_LOG) {
                LOGGER.info("A psycho next attack allowed after: " + nextMurderAllowedAfterTick);
            }
        } else {
            //Set random initial cooldown
            long cooldown = CommonConfig.DEBUG ? 200 :
                    12_000 + (long) (Math.random() * Math.abs(CommonConfig.FIRST_ASSIGN_MAX_REST_TIME.get() - 12_000));
            // Goes through the setter so the new tick is persisted at once.
            setNextMurderAllowedAfterTick(psychoVillager.m_9236_().m_46467_() + cooldown);
            if (CommonConfig.DEBUG_LOG) {
                LOGGER.info("New psycho next attack allowed after: " + nextMurderAllowedAfterTick);
            }
        }

        // The time key is read only when the flag key exists, because both are written together.
        if (psychoVillagerData.m_128441_(WILL_ATTACK_AT_NIGHT_KEY)) {
            willAttackAtNight = psychoVillagerData.m_128471_(WILL_ATTACK_AT_NIGHT_KEY);
            nightAttackTime = psychoVillagerData.m_128454_(NIGHT_ATTACK_TIME_KEY);
        } else {
            rollAttackDayTime();
        }

    }

    public void rollAttackDayTime() {
        // Returns early, leaving the fields unchanged (false and 0 when called from the
        // constructor) and writing nothing.
        if (psychoVillager.m_9236_().m_5776_()) return;
        var psychoVillagerData = psychoVillager.getPersistentData();
        // Position within the current 24000-tick day.
        long now = psychoVillager.m_9236_().m_46468_() % 24000;

        if (PurgeConfig.enabled) {
            // during the purge the psycho always attacks at night
            willAttackAtNight = true;
            double speedRatio = PurgeConfig.nightSpeedRatio > 0 ? PurgeConfig.nightSpeedRatio : 1.0;
            // Example: now 18250 gives progress 0.5; any daytime value clamps to 0 or 1.
            double progress = (now - 13500.0) / 9500.0; // 0.0 at sunset, 1.0 at sunrise
            progress = Math.max(0.0, Math.min(1.0, progress)); // Clamp bounds

            long minDelay = Math.round(PurgeConfig.wandererAttackTimerMin * speedRatio);
            long maxDelay = Math.round(PurgeConfig.wandererAttackTimerMax * speedRatio);

            // The delay range shrinks as the night goes on. With min 200, max 1200, ratio 1 and
            // progress 0.5, currentMax is 700, so the delay is 200..700.
            long currentMax = Math.round(minDelay + (maxDelay - minDelay) * (1.0 - progress));
            long delay = minDelay + (long)(Math.random() * (currentMax - minDelay + 1));
            
            // Example: 22800 + 700 = 23500, which lies past sunrise, so it is rerolled to
            // 13500..22999.
            long targetTime = now + delay;
            while (targetTime >= 24000) targetTime -= 24000;
            
            // If the target falls outside the night window, reroll it within the night
            boolean isDay = targetTime < 13500 || targetTime > 23000;
            if (isDay) {
                // Roll between 13500 (sunset) and 23000 (sunrise)
                targetTime = 13500 + (long)(Math.random() * 9500);
            }
            nightAttackTime = targetTime;
        } else {
            willAttackAtNight = Math.random() < CommonConfig.PSYCHO_NIGHT_ATTACK_CHANCE.get();
            // Gives 13500..20499, leaving time before the 23000 window end.
            nightAttackTime = 13500 + (long) (7000 * Math.random()); //Night time starts in 13500 till 20500, sunrise is 23000
        }

        psychoVillagerData.m_128379_(WILL_ATTACK_AT_NIGHT_KEY, willAttackAtNight);
        psychoVillagerData.m_128356_(NIGHT_ATTACK_TIME_KEY, nightAttackTime);
    }

    public boolean isAttackAllowed(long tickCount) {
        // isOver is checked before enabled, so it wins even during a purge.
        if (PurgeConfig.isOver) return false;
        if (PurgeConfig.enabled) return true;
        // tickCount must use the same clock as the stored tick, which the constructor set from
        // m_46467_ plus the cooldown.
        return tickCount >= nextMurderAllowedAfterTick;
    }

    public boolean isNightAttackTime() {
        if (!willAttackAtNight) return false;
        long now = psychoVillager.m_9236_().m_46468_() % 24000;
        boolean isDay = now < 13500 || now > 23000;
        // True only between 13500 and 23000 inclusive and strictly after the rolled time; outside
        // that window it resets to false until the next night.
        return !isDay && now > nightAttackTime;
    }

    /**
     * Устанавливает время, после которого разрешена следующая атака.
     *
     * @param tick абсолютное время тика (например, {@code serverLevel.getGameTime()} + кулдаун)
     */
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

    public void setWillAttackAtNight(boolean willAttackAtNight) {
        // Unlike rollAttackDayTime, this and setNightAttackTime change only the field; the
        // persisted values stay as last rolled.
        this.willAttackAtNight = willAttackAtNight;
    }

    public long getNightAttackTime() {
        return nightAttackTime;
    }

    public void setNightAttackTime(long nightAttackTime) {
        this.nightAttackTime = nightAttackTime;
    }

    public long getCooldownTicksForTarget(LivingEntity target) {
        if (target instanceof net.minecraft.world.entity.player.Player) {
            // The result lies in [R/2, 1.5R) where R is the rest time. Example: R 24000 gives
            // 12000..35999, and integer division floors R/2 when R is odd.
            return CommonConfig.PLAYER_KILL_REST_TIME.get() / 2 + (int) (java.util.concurrent.ThreadLocalRandom.current().nextFloat() * CommonConfig.PLAYER_KILL_REST_TIME.get());
        } else if (target instanceof Villager) {
            return CommonConfig.VILLAGER_KILL_REST_TIME.get() / 2 + (int) (java.util.concurrent.ThreadLocalRandom.current().nextFloat() * CommonConfig.VILLAGER_KILL_REST_TIME.get());
        } else {
            return CommonConfig.OTHER_KILL_REST_TIME.get() / 2 + (int) (java.util.concurrent.ThreadLocalRandom.current().nextFloat() * CommonConfig.OTHER_KILL_REST_TIME.get());
        }
    }
}
