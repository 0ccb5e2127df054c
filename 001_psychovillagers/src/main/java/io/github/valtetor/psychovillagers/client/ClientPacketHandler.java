/*
 * Applies server-to-client packets to the client world. It syncs a villager's chase state into its
 * capability, triggers the scream sound and stores the paranoia end time that ClientEventListener
 * compares against game time. It also opens the lose screen and writes flag values that
 * ClientEventListener later reads.
 */
package io.github.valtetor.psychovillagers.client;

import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.client.render.VillagerCustomFaceLayer;
import io.github.valtetor.psychovillagers.client.screens.LoseScreen;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.network.stc.ShowLoseScreenPacket;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public class ClientPacketHandler {

    /**
     * Packet key that toggles a headless villager's visibility.
     */
    public static final String HEADLESS_VILLAGER_IS_VISIBLE = "headless_villager_is_visible";

    public static void handle(PsychoCapabilitySyncPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // Looks up the numeric entity id in the client world; packets for entities that aren't
        // loaded or aren't villagers are ignored.
        Entity entity = mc.f_91073_.m_6815_(pkt.entityId());
        if (entity instanceof Villager villager) {
            villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                cap.setChasing(pkt.isChasing());
                cap.setTargetUUID(pkt.targetUUID());
            });
        }
    }

    public static void handle(PlayVillagerScreamSoundPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ClientSoundUtil.playVillagerScream(pkt.entityId);
    }

    public static void handle(ParanoiaPacket pkt) {
        // Stores an absolute game-time end point, so paranoia ends on its own once the world's
        // time passes it.
        VillagerCustomFaceLayer.paranoiaUntilTime = pkt.timeEnd();
    }

    public static void handle(ShowLoseScreenPacket pkt) {
        LoseScreen.show();
    }

    public static void handle(IntValuePacket pkt) {
        String key = pkt.key();
        int value = pkt.value();

        if (Minecraft.m_91087_().f_91073_ == null) return;

        // This packet names its entity by UUID, so the handler searches entities within 192 blocks
        // of the local player's box; anything farther away is skipped.
        Entity entity = Minecraft.m_91087_().f_91073_.m_45933_(Minecraft.m_91087_().f_91074_, Minecraft.m_91087_().f_91074_.m_20191_().m_82400_(192))
                .stream().filter(e -> e.m_20148_().equals(pkt.entityId()))
                .findFirst()
                .orElse(null);

        if (entity == null) return;

        // A value of 1 means true and anything else means false; unknown keys are ignored.
        if (key.equals(HEADLESS_VILLAGER_IS_VISIBLE)) {
            if (entity instanceof HeadlessVillagerEntity headlessVillagerEntity) {
                headlessVillagerEntity.isVisible = value == 1;
            }
        } else 
        if (key.equals("pv_wanderer")) {
            if (entity instanceof Villager villager) {
                // Stored under the packet's own key, so later persistent-data reads find it by
                // that same name.
                villager.getPersistentData().m_128379_(key, value == 1);
            }
        }  else 
        if (key.equals("pv_is_psycho")) {
            // This is the flag onRenderNameTagEvent reads to colour psycho villagers' tags red.
            if (entity instanceof Villager villager) {
                villager.getPersistentData().m_128379_(key, value == 1);
            }
        }
    }
}
