/*
 * Keeps a mob's downed state as two flags and three integer counters in the entity's persistent
 * data tag, one key each, so any code holding the entity reads and writes the same values through
 * these accessors. The prefixed key names keep these entries apart from others stored in that
 * shared tag, and clear removes all five together.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class DownedMobData {
    /**
     * These strings are the keys under which values are saved, so renaming one leaves values
     * written under the old key unread.
     */
    public static final String DOWNED = "psychovillagers_downed";
    public static final String BLEEDING = "psychovillagers_bleeding";
    public static final String DOWNED_TICKS = "psychovillagers_downed_ticks";
    public static final String BLEED_TICK = "psychovillagers_bleed_tick";
    public static final String REVIVE_COOLDOWN = "psychovillagers_revive_cooldown";

    public static boolean isDowned(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(DOWNED);
    }

    public static void setDowned(LivingEntity entity, boolean value) {
        entity.getPersistentData().m_128379_(DOWNED, value);
    }

    public static boolean isBleeding(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(BLEEDING);
    }

    public static void setBleeding(LivingEntity entity, boolean value) {
        entity.getPersistentData().m_128379_(BLEEDING, value);
    }

    public static int getDownedTicks(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(DOWNED_TICKS);
    }

    public static void setDownedTicks(LivingEntity entity, int value) {
        entity.getPersistentData().m_128405_(DOWNED_TICKS, value);
    }

    public static int getBleedTick(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(BLEED_TICK);
    }

    public static void setBleedTick(LivingEntity entity, int value) {
        entity.getPersistentData().m_128405_(BLEED_TICK, value);
    }

    public static int getReviveCooldown(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(REVIVE_COOLDOWN);
    }

    public static void setReviveCooldown(LivingEntity entity, int value) {
        entity.getPersistentData().m_128405_(REVIVE_COOLDOWN, value);
    }

    /**
     * Removes the keys instead of writing false or zero, and drops the revive cooldown together
     * with the downed and bleeding state.
     */
    public static void clear(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128473_(DOWNED);
        tag.m_128473_(BLEEDING);
        tag.m_128473_(DOWNED_TICKS);
        tag.m_128473_(BLEED_TICK);
        tag.m_128473_(REVIVE_COOLDOWN);
    }
}
