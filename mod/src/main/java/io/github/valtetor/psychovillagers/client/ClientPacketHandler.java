/*
 * Applies server-to-client packets to client state. Synced chase state and int values are written
 * onto the matching villager or headless villager. The paranoia end time goes into a shared field
 * that ClientEventListener reads when filtering sounds. Other packets trigger a scream, the lose
 * screen or the notepad screen. Each handler returns quietly when its target entity or level is
 * not found.
 */
package io.github.valtetor.psychovillagers.client;

import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.client.render.VillagerCustomFaceLayer;
import io.github.valtetor.psychovillagers.client.screens.LoseScreen;
import io.github.valtetor.psychovillagers.client.screens.NotepadScreen;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.network.stc.ShowLoseScreenPacket;
import io.github.valtetor.psychovillagers.network.stc.SyncNotepadPacket;
import io.github.valtetor.psychovillagers.notepad.NotepadData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class ClientPacketHandler {

    /**
     * This is compared against IntValuePacket keys to set a headless villager's visibility.
     */
    public static final String HEADLESS_VILLAGER_IS_VISIBLE = "headless_villager_is_visible";

    public static void handle(PsychoCapabilitySyncPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null) return;

        // The entity is resolved by numeric id in the current level. Anything that is not a
        // villager, or a villager without the capability, is ignored.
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
        // Stores the end time compared with level time in ClientEventListener.onSound, where it
        // mutes villager ambient sounds until then.
        VillagerCustomFaceLayer.paranoiaUntilTime = pkt.timeEnd();
    }

    public static void handle(ShowLoseScreenPacket pkt) {
        LoseScreen.show();
    }

    public static void handle(SyncNotepadPacket pkt) {
        NotepadData data = NotepadData.fromNBT(pkt.data());
        Minecraft minecraft = Minecraft.m_91087_();
        // An already open notepad screen is refreshed in place whatever the open flag says.
        // Otherwise a new screen opens only when the packet asks for it.
        if (minecraft.f_91080_ instanceof NotepadScreen screen) {
            screen.updateData(data);
        } else if (pkt.open()) {
            // The page-flip sound plays only when f_91080_ is null, so switching from another
            // screen opens the notepad silently.
            if (minecraft.f_91080_ == null)
                minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.PAGE_FLIP.get(), 1f, 0.5f));
            minecraft.m_91152_(new NotepadScreen(data, pkt.hand()));
        }
    }

    public static void handle(IntValuePacket pkt) {
        String key = pkt.key();
        int value = pkt.value();

        Level level = Minecraft.m_91087_().f_91073_;

        if (level == null) return;
        // The entity is matched by UUID, but only among entities inside f_91074_'s m_20191_() box
        // grown by 192. An entity farther away is treated as absent and the packet is dropped.
        Entity entity = level.m_45933_(Minecraft.m_91087_().f_91074_,  Minecraft.m_91087_().f_91074_.m_20191_().m_82400_(192.0)).stream()
                .filter(e -> e.m_20148_().equals(pkt.entityId()))
                .findFirst()
                .orElse(null);

        if (entity == null) return;

        // Unknown keys are ignored. For the flag keys, only a value of 1 means true, so 0, 2 and
        // -1 all store false.
        if (key.equals(HEADLESS_VILLAGER_IS_VISIBLE)) {
            if (entity instanceof HeadlessVillagerEntity headlessVillagerEntity) {
                headlessVillagerEntity.isVisible = value == 1;
            }
        } else if (key.equals("pv_wanderer")) {
            if (entity instanceof Villager villager) {
                villager.getPersistentData().m_128379_(key, value == 1);
            }
        } else if (key.equals("pv_is_psycho")) {
            if (entity instanceof Villager villager) {
                villager.getPersistentData().m_128379_(key, value == 1);
            }
        } else if (key.equals("pv_kidnapped")) {
            if (entity instanceof Villager villager) {
                villager.getPersistentData().m_128379_(key, value == 1);
            }
        } else if (key.equals("pv_psycho_face")) {
            if (entity instanceof Villager villager) {
                // The face value is stored as given, without conversion to a flag.
                villager.getPersistentData().m_128405_(key, value);
            }
        }

    }

}
