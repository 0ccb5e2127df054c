/*
 * Holds one capability instance per provider and exposes it only for the matching capability
 * token, writing and reading its state through a CompoundTag.
 */
package io.github.valtetor.psychovillagers.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attaches one VillagerPsychoCapability to a villager and saves it with the villager's NBT.
 */
public class VillagerPsychoCapabilityProvider implements ICapabilitySerializable<CompoundTag> {

    private final VillagerPsychoCapability capability = new VillagerPsychoCapability();
    public final LazyOptional<IVillagerPsychoCapability> lazyOptional = LazyOptional.of(() -> capability);

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability yields an empty optional, and the side argument plays no part in
        // the result.
        return ModCapabilities.VILLAGER_PSYCHO.orEmpty(cap, lazyOptional);
    }

    @Override
    public CompoundTag serializeNBT() {
        // Each save builds a new tag for saveNBT to fill.
        CompoundTag tag = new CompoundTag();
        capability.saveNBT(tag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Loads into the existing instance, so lazyOptional keeps pointing at the same object.
        capability.loadNBT(tag);
    }
}
