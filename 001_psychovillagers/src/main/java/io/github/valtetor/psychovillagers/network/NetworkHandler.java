/*
 * Builds the mod's one Forge SimpleChannel and registers ten packet types on it, each with encode,
 * decode and handle method references and a fixed direction. Nine are server-to-client and
 * LoseScreenFinishedPacket is client-to-server. All ids come from one static counter, so the order
 * of the registerMessage calls decides each packet's id. Client and server must therefore register
 * the same list in the same order, and register() must run before any of these packets is sent.
 */
package io.github.valtetor.psychovillagers.network;

import io.github.valtetor.psychovillagers.network.cts.LoseScreenFinishedPacket;
import io.github.valtetor.psychovillagers.network.stc.BloodListPacket;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoVillagerKillPacket;
import io.github.valtetor.psychovillagers.network.stc.ShowLoseScreenPacket;
import io.github.valtetor.psychovillagers.network.stc.SyncObjectivesPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

    /**
     * The supplier and both acceptance checks use this one string, so a peer whose channel reports
     * any other version is refused.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The supplier reports the local version. The two predicates accept a client or server version
     * only when it equals PROTOCOL_VERSION exactly.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "main_channel"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Shared by nextID() and the direct packetId++ calls below. Each hands out the current value
     * and then adds one, so the ten registrations get ids 0 to 9 in call order. Calling register()
     * a second time would go on from 10.
     */
    private static int packetId = 0;

    /**
     * Post-increment: the first call returns 0 and leaves the counter at 1.
     */
    public static int nextID() {
        return packetId++;
    }

    public static void register() {
        CHANNEL.registerMessage(nextID(), PlayVillagerScreamSoundPacket.class,
                PlayVillagerScreamSoundPacket::encode,
                PlayVillagerScreamSoundPacket::decode,
                PlayVillagerScreamSoundPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextID(), PsychoCapabilitySyncPacket.class,
                PsychoCapabilitySyncPacket::encode,
                PsychoCapabilitySyncPacket::decode,
                PsychoCapabilitySyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextID(), PlayEntitySoundPacket.class,
                PlayEntitySoundPacket::encode,
                PlayEntitySoundPacket::decode,
                PlayEntitySoundPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextID(), ParanoiaPacket.class,
                ParanoiaPacket::encode,
                ParanoiaPacket::decode,
                ParanoiaPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextID(), IntValuePacket.class,
                IntValuePacket::encode,
                IntValuePacket::decode,
                IntValuePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // packetId++ here has the same effect as nextID(), so this packet gets id 5 with no gap or
        // repeat. Inserting a registration above shifts every id after it.
        CHANNEL.registerMessage(packetId++, PsychoVillagerKillPacket.class,
                PsychoVillagerKillPacket::encode,
                PsychoVillagerKillPacket::decode,
                PsychoVillagerKillPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(packetId++, BloodListPacket.class,
                BloodListPacket::encode,
                BloodListPacket::decode,
                BloodListPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(packetId++, ShowLoseScreenPacket.class,
                ShowLoseScreenPacket::encode,
                ShowLoseScreenPacket::decode,
                ShowLoseScreenPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(packetId++, SyncObjectivesPacket.class,
                SyncObjectivesPacket::encode,
                SyncObjectivesPacket::decode,
                SyncObjectivesPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // The only PLAY_TO_SERVER registration. It receives id 9 and is the message
        // LoseScreenFinishedPacket.sendToServer puts on the channel.
        CHANNEL.registerMessage(packetId++, LoseScreenFinishedPacket.class,
                LoseScreenFinishedPacket::encode,
                LoseScreenFinishedPacket::decode,
                LoseScreenFinishedPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

}
