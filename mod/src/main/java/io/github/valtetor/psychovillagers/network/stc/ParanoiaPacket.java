/*
 * Sends one player an end time as a single long. sendTo turns a duration into that absolute value,
 * and handle passes the decoded packet to ClientPacketHandler on the main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record ParanoiaPacket(long timeEnd) {

    public static void encode(ParanoiaPacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.timeEnd);
    }

    public static ParanoiaPacket decode(FriendlyByteBuf buf) {
        long timeEnd = buf.readLong();
        return new ParanoiaPacket(timeEnd);
    }

    public static void handle(ParanoiaPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientPacketHandler.handle(pkt);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The end is the player's level value from m_9236_().m_46467_() plus duration. For example,
     * 1000 plus 200 sends 1200, so the client can compare against its own clock whenever the
     * packet arrives.
     */
    public static void sendTo(ServerPlayer player, long duration) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ParanoiaPacket(player.m_9236_().m_46467_() + duration));
    }
}
