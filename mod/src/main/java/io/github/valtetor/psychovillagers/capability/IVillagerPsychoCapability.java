/*
 * Declares a villager's chase state, a flag plus a nullable target UUID, and the pair of calls
 * that copy it to and from a CompoundTag.
 */
package io.github.valtetor.psychovillagers.capability;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public interface IVillagerPsychoCapability {
    boolean isChasing();
    void setChasing(boolean chasing);

    @Nullable
    UUID getTargetUUID();
    void setTargetUUID(@Nullable UUID targetUUID);

    void saveNBT(CompoundTag tag);
    void loadNBT(CompoundTag tag);
}
