/*
 * Attaches a fresh psycho-state provider to each Villager entity while Forge gathers its
 * capabilities, under one fixed key, by listening on the Forge event bus.
 */
package io.github.valtetor.psychovillagers.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CapabilityAttachHandler {

    private static final ResourceLocation KEY = ResourceLocation.fromNamespaceAndPath("psycho_villagers", "villager_psycho");

    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Non-villager entities get nothing, so only villagers carry this state.
        if (!(event.getObject() instanceof Villager)) return;

        VillagerPsychoCapabilityProvider provider = new VillagerPsychoCapabilityProvider();
        event.addCapability(KEY, provider);
        // Invalidating the provider's lazy optional when the entity's capabilities are invalidated
        // keeps stale references from reaching the state afterwards.
        event.addListener(provider.lazyOptional::invalidate);
    }
}
