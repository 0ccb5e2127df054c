/*
 * When a server player starts tracking a villager or a headless villager, sends only that player
 * the state its client needs. For villagers this is the chase state and target from the psycho
 * capability, plus the wanderer and psycho flags, each sent only when it is set. For headless
 * villagers the visibility is sent as 1 or 0.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class OnStartTrackingVillager {
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only server players are handled; the check also binds receiver for the packets below.
        if (!(event.getEntity() instanceof ServerPlayer receiver)) return;
        if (event.getTarget() instanceof Villager villager) {
            // A villager without the capability sends no chase sync.
            villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap ->
                    PsychoCapabilitySyncPacket.sendToPlayer(receiver, villager, cap.isChasing(), cap.getTargetUUID()));
            //sync wanderer flag
            if (WandererEventHandler.isWanderer(villager)) {
                // The flag is sent only when set, with value 1; the client is never told a
                // villager is not a wanderer.
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> receiver),
                        new IntValuePacket(villager.getUUID(), "pv_wanderer", 1)
                );
            }
            // Reads the raw "serial_killer" boolean, which is false when the key is missing, and
            // sends it under the key "pv_is_psycho".
            if (villager.getPersistentData().getBoolean("serial_killer")) {
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> receiver),
                        new IntValuePacket(villager.getUUID(), "pv_is_psycho", 1)
                );
            }
        }
        // Unlike the villager flags, visibility is sent in both states.
        if (event.getTarget() instanceof HeadlessVillagerEntity headless) {
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> receiver),
                    new IntValuePacket(headless.getUUID(), "headless_villager_is_visible", headless.isVisible ? 1 : 0)
            );
        }
    }
}
