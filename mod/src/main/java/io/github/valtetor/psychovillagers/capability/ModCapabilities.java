/*
 * Exposes the Forge capability handle for IVillagerPsychoCapability, obtained through an anonymous
 * CapabilityToken whose generic type argument tells CapabilityManager which capability is meant.
 */
package io.github.valtetor.psychovillagers.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModCapabilities {
    public static final Capability<IVillagerPsychoCapability> VILLAGER_PSYCHO =
            CapabilityManager.get(new CapabilityToken<>() {});
}
