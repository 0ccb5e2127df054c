/*
 * Sets up the mod's single Forge SimpleChannel and binds each packet record to an id, its encode
 * and decode functions, its handler and the direction it may travel. Ids come from one static
 * counter, so the order of the registerMessage calls inside register decides each class's id: 0 to
 * 10 go to the eleven client-bound packets, and 11 and 12 to the two server-bound ones. Client and
 * server run the same register code, which is what keeps their id tables matching. register has to
 * run before any packet is sent through CHANNEL.
 */
package io.github.valtetor.psychovillagers.network;

import io.github.valtetor.psychovillagers.network.cts.LoseScreenFinishedPacket;
import io.github.valtetor.psychovillagers.network.cts.NotepadActionPacket;
import io.github.valtetor.psychovillagers.network.stc.BloodListPacket;
import io.github.valtetor.psychovillagers.network.stc.HeadExplosionPacket;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoVillagerKillPacket;
import io.github.valtetor.psychovillagers.network.stc.ShowLoseScreenPacket;
import io.github.valtetor.psychovillagers.network.stc.SyncNotepadPacket;
import io.github.valtetor.psychovillagers.network.stc.SyncObjectivesPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

    /**
     * Both sides advertise this string and accept a peer only when the peer's string equals it
     * exactly, so changing it makes differing builds refuse each other at connection instead of
     * misreading packets.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The supplier gives the version this side reports; the two predicates check the version
     * reported by the remote server and by the remote client respectively.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "main_channel"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Shared id counter; it is only ever advanced and never reset, so a second call to register
     * would continue numbering from 13 rather than start again at 0.
     */
    private static int packetId = 0;

    /**
     * Returns the current id and then advances it, so the first call yields 0; the later
     * registrations that use packetId++ directly have the same effect.
     */
    public static int nextID() {
        return packetId++;
    }

    /**
     * Registration order is id order, so inserting a packet in the middle shifts the id of every
     * packet after it; both sides therefore need the same build, and the protocol version is what
     * makes mismatched builds fail at connection.
     */
    public static void register() {
        CHANNEL.registerMessage(
                nextID(),
                PlayVillagerScreamSoundPacket.class,
                PlayVillagerScreamSoundPacket::encode,
                PlayVillagerScreamSoundPacket::decode,
                PlayVillagerScreamSoundPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                nextID(),
                PsychoCapabilitySyncPacket.class,
                PsychoCapabilitySyncPacket::encode,
                PsychoCapabilitySyncPacket::decode,
                PsychoCapabilitySyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                nextID(),
                PlayEntitySoundPacket.class,
                PlayEntitySoundPacket::encode,
                PlayEntitySoundPacket::decode,
                PlayEntitySoundPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                nextID(),
                ParanoiaPacket.class,
                ParanoiaPacket::encode,
                ParanoiaPacket::decode,
                ParanoiaPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(
                nextID(),
                IntValuePacket.class,
                IntValuePacket::encode,
                IntValuePacket::decode,
                IntValuePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        // From here the counter is read and advanced inline, which continues the same sequence and
        // gives PsychoVillagerKillPacket id 5.
        CHANNEL.registerMessage(
                packetId++,
                PsychoVillagerKillPacket.class,
                PsychoVillagerKillPacket::encode,
                PsychoVillagerKillPacket::decode,
                PsychoVillagerKillPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                packetId++,
                HeadExplosionPacket.class,
                HeadExplosionPacket::encode,
                HeadExplosionPacket::decode,
                HeadExplosionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                packetId++,
                BloodListPacket.class,
                BloodListPacket::encode,
                BloodListPacket::decode,
                BloodListPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                packetId++,
                ShowLoseScreenPacket.class,
                ShowLoseScreenPacket::encode,
                ShowLoseScreenPacket::decode,
                ShowLoseScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                packetId++,
                SyncObjectivesPacket.class,
                SyncObjectivesPacket::encode,
                SyncObjectivesPacket::decode,
                SyncObjectivesPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                packetId++,
                SyncNotepadPacket.class,
                SyncNotepadPacket::encode,
                SyncNotepadPacket::decode,
                SyncNotepadPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        // Client-to-server from here on: these two are the only registrations marked
        // PLAY_TO_SERVER, and the direction limits which side will accept them.
        CHANNEL.registerMessage(
                packetId++,
                LoseScreenFinishedPacket.class,
                LoseScreenFinishedPacket::encode,
                LoseScreenFinishedPacket::decode,
                LoseScreenFinishedPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );
        
        CHANNEL.registerMessage(
                packetId++,
                NotepadActionPacket.class,
                NotepadActionPacket::encode,
                NotepadActionPacket::decode,
                NotepadActionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );
    }
}
