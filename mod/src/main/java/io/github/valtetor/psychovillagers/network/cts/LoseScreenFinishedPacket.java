/*
 * Client-to-server message with no payload: encode writes nothing and decode builds a new empty
 * record, so only the packet's arrival carries meaning. sendToServer puts one on
 * NetworkHandler.CHANNEL. handle queues PurgeEventHandler.onLoseScreenFinished for the sending
 * player and skips the call when the context has no sender.
 */
package io.github.valtetor.psychovillagers.network.cts;

import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.server.PurgeEventHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record LoseScreenFinishedPacket() {
    public static void encode(LoseScreenFinishedPacket pkt, FriendlyByteBuf buf) { }
    public static LoseScreenFinishedPacket decode(FriendlyByteBuf buf) {
        return new LoseScreenFinishedPacket();
    }
    public static void handle(LoseScreenFinishedPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call off the network thread onto the main thread, where game state
        // can be changed.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                PurgeEventHandler.onLoseScreenFinished(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    public static void sendToServer() {
        NetworkHandler.CHANNEL.sendToServer(new LoseScreenFinishedPacket());
    }
}
