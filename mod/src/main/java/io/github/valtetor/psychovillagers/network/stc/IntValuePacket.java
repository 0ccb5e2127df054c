/*
 * Carries one int value, named by a string key, for an entity given by UUID, from the server to
 * one player. sendTo builds the record and sends it on the shared channel. On the client, decode
 * reads the fields in the order encode wrote them, and handle passes the packet to
 * ClientPacketHandler on the main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record IntValuePacket(UUID entityId, String key, int value) {

    public static void encode(IntValuePacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.entityId);
        buf.m_130070_(pkt.key);
        buf.writeInt(pkt.value);
    }

    /**
     * Reads must follow encode's order (UUID, then key, then int), or every field after a mismatch
     * is read wrong.
     */
    public static IntValuePacket decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        String key = buf.m_130277_();
        int value = buf.readInt();
        return new IntValuePacket(uuid, key, value);
    }

    public static void handle(IntValuePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientPacketHandler.handle(pkt);
        });
        ctx.get().setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, UUID entityId, String key, int value) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new IntValuePacket(entityId, key, value));
    }
}
