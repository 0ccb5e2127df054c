/*
 * Static accessors that keep a villager's psycho flag, chase flag and chase target in its
 * persistent NBT compound. The values are saved with the entity and can be read by any code that
 * holds the villager.
 */
package io.github.valtetor.psychovillagers.common;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerPsychoData {
    private static final String TAG_IS_PSYCHO = "serial_killer";
    private static final String TAG_IS_CHASING = "PsychovillagersIsChasing";
    private static final String TAG_TARGET_UUID = "PsychovillagersTargetUUID";

    /**
     * A missing key reads as false, so a villager that was never marked counts as normal, and one
     * never set chasing counts as not chasing.
     */
    public static boolean isPsycho(Villager villager) {
        return villager.getPersistentData().getBoolean(TAG_IS_PSYCHO);
    }

    public static boolean getIsChasing(Villager villager) {
        return villager.getPersistentData().getBoolean(TAG_IS_CHASING);
    }

    @Nullable
    public static UUID getTargetUUID(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        return tag.hasUUID(TAG_TARGET_UUID) ? tag.getUUID(TAG_TARGET_UUID) : null;
    }

    public static void setIsChasing(Villager villager, boolean value) {
        villager.getPersistentData().putBoolean(TAG_IS_CHASING, value);
    }

    /**
     * Null removes the key instead of storing a value, so getTargetUUID returns null afterwards
     * rather than a stale UUID.
     */
    public static void setTargetUUID(Villager villager, @Nullable UUID uuid) {
        CompoundTag tag = villager.getPersistentData();
        if (uuid == null) {
            tag.remove(TAG_TARGET_UUID);
        } else {
            tag.putUUID(TAG_TARGET_UUID, uuid);
        }
    }

    public static void setPsycho(Villager villager, boolean value) {
        villager.getPersistentData().putBoolean(TAG_IS_PSYCHO, value);
    }
}
