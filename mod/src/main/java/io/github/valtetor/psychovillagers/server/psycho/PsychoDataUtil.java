/*
 * Stores and reads a psycho villager's state in its persistent data: the serial_killer flag, the
 * psycho type as an enum name, a cosmetic face index, the mimic undercover flag, and two kill
 * counters. Spawning takes two steps. setPsychoForSpawn rolls a type and marks any non-NORMAL type
 * with a claim flag. applySpawnTypeLimit later consumes that flag and, when the once-per-world
 * option is on, downgrades the type to NORMAL if the world-wide usage record refuses the claim.
 * recordPsychoKill updates the counters that the avoidance and streak getters read back in clamped
 * form.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public class PsychoDataUtil {

    /**
     * Animal avoidance runs from 0 to 2, and getAnimalAvoidanceMultiplier maps 0, 1 and 2 to 1.0,
     * 0.1 and 0.0.
     */
    public static final int MAX_ANIMAL_AVOIDANCE = 2;

    private static final String ANIMAL_AVOIDANCE_KEY = "pv_animal_kill_level";
    private static final String NONPLAYER_STREAK_KEY = "pv_nonplayer_kill_streak";
    private static final String PSYCHO_TYPE_KEY = "pv_psycho_type";
    /**
     * Set when a spawned psycho rolled a non-normal type; consumed by
     * {@link #applySpawnTypeLimit(Villager)}.
     */
    private static final String TYPE_CLAIM_KEY = "pv_type_spawn_claim";

    public static final String PSYCHO_FACE_KEY = "pv_psycho_face";
    public static final int PSYCHO_FACE_VARIANTS = 12;

    public static final float PLAYER_BONUS_PER_KILL = 0.15f;
    public static final int MAX_NONPLAYER_KILL_STREAK = 10;

    public static boolean isPsycho(Villager villager) {
        // Reads the same flag as isSerialKiller, but takes only a Villager.
        return villager.getPersistentData().m_128471_("serial_killer");
    }

    public static boolean isSerialKiller(LivingEntity entity) {
        return entity.getPersistentData().m_128471_("serial_killer");
    }

    /**
     * A null type leaves the villager unchanged. A second call with another type replaces the type
     * but keeps the face already rolled.
     */
    public static void setPsycho(Villager villager, PsychoType type) {
        if (type == null)
            return;
        villager.getPersistentData().m_128379_("serial_killer", true);
        setPsychoType(villager, type);
        rollPsychoFaceIfAbsent(villager);
    }

    /**
     * Cosmetic only. Rolled once per psycho so its face stays the same.
     */
    private static void rollPsychoFaceIfAbsent(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // The face is only written when its key is absent, so re-marking a psycho never changes
        // its face.
        if (!data.m_128441_(PSYCHO_FACE_KEY))
            data.m_128405_(PSYCHO_FACE_KEY, villager.m_217043_().m_188503_(PSYCHO_FACE_VARIANTS));
    }

    public static int getPsychoFace(LivingEntity psycho) {
        return psycho.getPersistentData().m_128451_(PSYCHO_FACE_KEY);
    }

    public static void setPsycho(Villager villager, Random random) {
        // Unlike setPsychoForSpawn, this path sets no claim flag, so a type chosen here never goes
        // through the world-wide limit.
        PsychoType type = PsychoType.rollSpawn(random);
        if (type == null)
            return;
        setPsycho(villager, type);
    }

    /**
     * Makes a newly spawned villager a psycho with a rolled type. Non-normal types
     * are marked so the world-wide type limit can be checked later.
     */
    public static void setPsychoForSpawn(Villager villager, Random random) {
        PsychoType type = PsychoType.rollSpawn(random);
        if (type == null)
            return;
        setPsycho(villager, type);
        // NORMAL is never limited, so it needs no claim.
        if (type != PsychoType.NORMAL) {
            villager.getPersistentData().m_128379_(TYPE_CLAIM_KEY, true);
        }
    }

    /**
     * Consumes the spawn claim mark. With the once-per-world config enabled, a type
     * that is already taken in this world falls back to NORMAL.
     */
    public static void applySpawnTypeLimit(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        if (!data.m_128471_(TYPE_CLAIM_KEY))
            return;
        // The flag is removed before the config check, so a claim is consumed once even when the
        // option is off. Enabling the option later does not recheck this villager.
        data.m_128473_(TYPE_CLAIM_KEY);
        if (!CommonConfig.PSYCHO_TYPE_ONCE_PER_WORLD.get())
            return;

        PsychoType type = getPsychoType(villager);
        if (type == PsychoType.NORMAL)
            return;
        // On a non-server level the rolled type stays. When claim returns false the type is
        // already taken, and the villager stays a psycho but becomes NORMAL.
        if (villager.m_9236_() instanceof ServerLevel level
                && !PsychoTypeUsageData.get(level).claim(type)) {
            setPsychoType(villager, PsychoType.NORMAL);
        }
    }

    public static PsychoType getPsychoType(Villager villager) {
        String name = villager.getPersistentData().m_128461_(PSYCHO_TYPE_KEY);
        // An absent key reads as an empty string. Both that case and a stored name that is no
        // longer a PsychoType constant fall back to NORMAL.
        if (name.isEmpty())
            return PsychoType.NORMAL;
        try {
            return PsychoType.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return PsychoType.NORMAL;
        }
    }

    public static void setPsychoType(Villager villager, PsychoType type) {
        villager.getPersistentData().m_128359_(PSYCHO_TYPE_KEY, type.name());
    }

    public static boolean isMimicType(Villager villager) {
        return getPsychoType(villager) == PsychoType.MIMIC;
    }

    public static void setMimicUndercover(Villager villager, boolean value) {
        villager.getPersistentData().m_128379_("pv_mimic_undercover", value);
    }

    public static boolean isMimicUndercover(Villager villager) {
        return villager.getPersistentData().m_128471_("pv_mimic_undercover");
    }

    /**
     * Updates kill stats. Player and villager kills lower animal avoidance (not below 1);
     * any other kill raises it. Player kills reset the non-player streak, all other
     * kills raise it up to {@link #MAX_NONPLAYER_KILL_STREAK}.
     */
    public static void recordPsychoKill(Villager psycho, LivingEntity victim) {
        CompoundTag data = psycho.getPersistentData();
        int animalAvoidance = data.m_128451_(ANIMAL_AVOIDANCE_KEY);
        int nonPlayerStreak = data.m_128451_(NONPLAYER_STREAK_KEY);
        // Example: starting from avoidance 2 and streak 3, a villager kill gives 1 and 4, a player
        // kill then gives 1 and 0, and an animal kill then gives 2 and 1. Avoidance at 0 stays 0
        // on player or villager kills, because only values above 1 are lowered.
        if (victim instanceof Player) {
            if (animalAvoidance > 1)
                animalAvoidance--;
            nonPlayerStreak = 0;
        } else if (victim instanceof AbstractVillager) {
            if (animalAvoidance > 1)
                animalAvoidance--;
            nonPlayerStreak = Math.min(MAX_NONPLAYER_KILL_STREAK, nonPlayerStreak + 1);
        } else {
            animalAvoidance = Math.min(MAX_ANIMAL_AVOIDANCE, animalAvoidance + 1);
            nonPlayerStreak = Math.min(MAX_NONPLAYER_KILL_STREAK, nonPlayerStreak + 1);
        }
        data.m_128405_(ANIMAL_AVOIDANCE_KEY, animalAvoidance);
        data.m_128405_(NONPLAYER_STREAK_KEY, nonPlayerStreak);
    }

    public static int getAnimalAvoidanceLevel(LivingEntity psycho) {
        // Clamping keeps stored values outside 0..2 from reaching the multiplier switch.
        return Math.max(0, Math.min(MAX_ANIMAL_AVOIDANCE, psycho.getPersistentData().m_128451_(ANIMAL_AVOIDANCE_KEY)));
    }

    public static float getAnimalAvoidanceMultiplier(int level) {
        return switch (level) {
            case 0 -> 1.0f;
            case 1 -> 0.1f;
            default -> 0.0f;
        };
    }

    /**
     * Non-player kill streak, clamped to 0..{@link #MAX_NONPLAYER_KILL_STREAK}.
     */
    public static int getNonPlayerKillStreak(LivingEntity psycho) {
        return Math.max(0, Math.min(MAX_NONPLAYER_KILL_STREAK,
                psycho.getPersistentData().m_128451_(NONPLAYER_STREAK_KEY)));
    }
}
