/*
 * When a server player starts tracking a villager or a headless villager, sends that player the
 * entity's current state right away. A villager gets its psycho-capability chase state, then one
 * `IntValuePacket` with value 1 for each flag it has: wanderer, serial killer (followed by its
 * face value) and kidnapped. Flags that are not set send nothing. A headless villager always gets
 * its visibility as 1 or 0.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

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
        // Only `ServerPlayer` trackers get packets, because each packet is addressed to that one
        // player.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;

        if (event.getTarget() instanceof Villager villager) {
            villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                PsychoCapabilitySyncPacket.sendToPlayer(serverPlayer, villager, cap.isChasing(), cap.getTargetUUID());
            });
            if (WandererEventHandler.isWanderer(villager))
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new IntValuePacket(villager.m_20148_(), "pv_wanderer", 1));
            // The raw `serial_killer` tag is read here, and only a flagged villager also sends its
            // psycho face.
            if (villager.getPersistentData().m_128471_("serial_killer")) {
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new IntValuePacket(villager.m_20148_(), "pv_is_psycho", 1));
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new IntValuePacket(villager.m_20148_(), "pv_psycho_face", PsychoDataUtil.getPsychoFace(villager)));
            }
            if (villager.getPersistentData().m_128471_("pv_kidnapped")) {
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new IntValuePacket(villager.m_20148_(), "pv_kidnapped", 1));
            }
        }

        if (event.getTarget() instanceof HeadlessVillagerEntity headlessVillager) {
            // Unlike the villager flags, visibility is always sent, as 1 or 0, so a hidden
            // headless villager is reported too.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new IntValuePacket(headlessVillager.m_20148_(), "headless_villager_is_visible", headlessVillager.isVisible ? 1 : 0));
        }
    }
}
