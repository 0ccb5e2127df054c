/*
 * Sends an empty signal from the server to a single player; the record has no fields, so encode
 * writes nothing and decode only builds a new instance. On the client, handle queues
 * ClientPacketHandler.handle with the packet onto the main thread, which is where the packet takes
 * effect.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record ShowLoseScreenPacket() {

    public static void encode(ShowLoseScreenPacket pkt, FriendlyByteBuf buf) {
    }

    public static ShowLoseScreenPacket decode(FriendlyByteBuf buf) {
        return new ShowLoseScreenPacket();
    }

    public static void handle(ShowLoseScreenPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPacketHandler.handle(pkt));
        ctx.get().setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ShowLoseScreenPacket());
    }
}
