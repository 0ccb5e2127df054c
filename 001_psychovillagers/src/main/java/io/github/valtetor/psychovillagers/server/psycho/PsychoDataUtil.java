/*
 * Keeps a villager's psycho state in its persistent data under fixed string keys, so the state is
 * stored with the entity rather than in fields here. Callers mark a villager with setPsycho, which
 * writes the "serial_killer" flag and then the type name. getPsychoType falls back to NORMAL.
 * After each kill, recordPsychoKill updates two counters: an animal-avoidance level capped at
 * MAX_ANIMAL_AVOIDANCE and a streak of kills that were not players. The getters clamp whatever
 * value they read into range.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public class PsychoDataUtil {
    /**
     * Upper bound for the avoidance level; recordPsychoKill never stores more, and
     * getAnimalAvoidanceLevel clamps reads to 0..3.
     */
    public static final int MAX_ANIMAL_AVOIDANCE = 3;
    private static final String ANIMAL_AVOIDANCE_KEY = "pv_animal_kill_level";
    private static final String NONPLAYER_STREAK_KEY = "pv_nonplayer_kill_streak";
    private static final String PSYCHO_TYPE_KEY = "pv_psycho_type";
    
    public static final float PLAYER_BONUS_PER_KILL = 0.15f;

    /**
     * Reads the same "serial_killer" flag as isSerialKiller, but only accepts a Villager.
     */
    public static boolean isPsycho(Villager villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    public static boolean isSerialKiller(LivingEntity entity) {
        return entity.getPersistentData().m_128471_("serial_killer");
    }

    public static void setPsycho(Villager villager, PsychoType type) {
        villager.getPersistentData().m_128379_("serial_killer", true);
        setPsychoType(villager, type);
    }

    public static void setPsycho(Villager villager, Random random) {
        // The type comes from PsychoType.rollSpawn with the given Random, then goes through the
        // typed overload.
        setPsycho(villager, PsychoType.rollSpawn(random));
    }

    public static PsychoType getPsychoType(Villager villager) {
        String name = villager.getPersistentData().m_128461_(PSYCHO_TYPE_KEY);
        // A missing key reads as empty, so villagers that were flagged without a type come back as
        // NORMAL.
        if (name.isEmpty()) return PsychoType.NORMAL;
        try {
            return PsychoType.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            // A stored name that matches no enum constant also becomes NORMAL instead of throwing.
            return PsychoType.NORMAL;
        }
    }


    public static void setPsychoType(Villager villager, PsychoType type) {
        villager.getPersistentData().m_128359_(PSYCHO_TYPE_KEY, type.name());
    }

    public static boolean isMimicType(Villager villager) {
        return getPsychoType(villager) == PsychoType.MIMIC;
    }

    public static void setMimicUndercover(Villager villager, boolean undercover) {
        villager.getPersistentData().m_128379_("pv_mimic_undercover", undercover);
    }

    public static boolean isMimicUndercover(Villager villager) {
        return villager.getPersistentData().m_128471_("pv_mimic_undercover");
    }

    /**
     * Обновляет NBT психопата после убийства.
     * Убийство игрока или жителя уменьшает избегание, убийство прочих существ увеличивает его.
     *
     * @param psycho психопат, совершивший убийство
     * @param victim жертва
     */
    public static void recordPsychoKill(Villager psycho, LivingEntity victim) {
        CompoundTag data = psycho.getPersistentData();
        int avoidance = data.m_128451_(ANIMAL_AVOIDANCE_KEY);
        int streak = data.m_128451_(NONPLAYER_STREAK_KEY);

        // Example: avoidance 3 and streak 2. Killing a cow gives avoidance 3 (capped) and streak
        // 3. Killing a player next gives avoidance 2 and streak 0.
        if (victim instanceof Player) {
            // Убийство игрока — уменьшаем избегание и сбрасываем серию
            avoidance = Math.max(0, avoidance - 1);
            streak = 0;
        } else if (victim instanceof AbstractVillager) {
            // Villager/WanderingTrader — уменьшаем избегание
            avoidance = Math.max(0, avoidance - 1);
            // A villager kill lowers avoidance like a player kill does, but it extends the streak
            // instead of resetting it.
            streak++;
        } else {
            // Прочие существа: увеличить избегание
            avoidance = Math.min(MAX_ANIMAL_AVOIDANCE, avoidance + 1);
            streak++;
        }

        data.m_128405_(ANIMAL_AVOIDANCE_KEY, avoidance);
        data.m_128405_(NONPLAYER_STREAK_KEY, streak);
    }

    public static int getAnimalAvoidanceLevel(LivingEntity psycho) {
        // Clamps to 0..3 so that an out-of-range stored value still gives a valid level.
        return Math.max(0, Math.min(MAX_ANIMAL_AVOIDANCE, psycho.getPersistentData().m_128451_(ANIMAL_AVOIDANCE_KEY)));
    }

    public static int getNonPlayerKillStreak(LivingEntity psycho) {
        return Math.max(0, psycho.getPersistentData().m_128451_(NONPLAYER_STREAK_KEY));
    }
}
