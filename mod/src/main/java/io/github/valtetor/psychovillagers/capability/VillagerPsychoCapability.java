/*
 * Holds chase state in memory, a flag starting false and a target UUID starting null, and copies
 * both to and from a CompoundTag under the keys IsChasing and TargetUUID.
 */
package io.github.valtetor.psychovillagers.capability;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public class VillagerPsychoCapability implements IVillagerPsychoCapability {

    private boolean chasing = false;
    @Nullable
    private UUID targetUUID = null;

    @Override
    public boolean isChasing() {
        return chasing;
    }

    @Override
    public void setChasing(boolean chasing) {
        this.chasing = chasing;
    }

    @Nullable
    @Override
    public UUID getTargetUUID() {
        return targetUUID;
    }

    @Override
    public void setTargetUUID(@Nullable UUID targetUUID) {
        this.targetUUID = targetUUID;
    }

    @Override
    public void saveNBT(CompoundTag tag) {
        tag.m_128379_("IsChasing", chasing);
        if (targetUUID != null) {
            tag.m_128362_("TargetUUID", targetUUID);
        } else {
            tag.m_128473_("TargetUUID");
        }
    }

    @Override
    public void loadNBT(CompoundTag tag) {
        chasing = tag.m_128471_("IsChasing");
        // When m_128403_ reports false for TargetUUID, the target is reset to null rather than
        // kept, so loading never leaves an earlier target in place.
        if (tag.m_128403_("TargetUUID")) {
            targetUUID = tag.m_128342_("TargetUUID");
        } else {
            targetUUID = null;
        }
    }
}
