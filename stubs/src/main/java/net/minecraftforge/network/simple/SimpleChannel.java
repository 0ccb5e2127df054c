// Stand-in for Forge 47 for Minecraft 1.20.1: SimpleChannel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.StandInNetwork;

/**
 * Delivers in the same process: the message is encoded into a FriendlyByteBuf after its index byte, decoded
 * back from the bytes, and the decoded copy goes to the handler with a NetworkEvent.Context for the receiving side.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                   Optional<NetworkDirection> direction) {
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid message index " + index + " on " + name);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byClass.containsKey(type)) throw new IllegalArgumentException("Duplicate message type " + type.getName() + " on " + name);
        Registration<M> r = new Registration<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, r);
        byClass.put(type, r);
    }

    /** Server to client(s). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.getPlayers()) deliver(message, NetworkDirection.PLAY_TO_CLIENT, player);
    }

    /** Client to server, from the player the in-process client plays as. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = StandInNetwork.getClientPlayer();
        if (sender == null) {
            System.out.println("[network] no client connection; dropped " + message.getClass().getSimpleName());
            return;
        }
        if (StandInNetwork.holdClientSend(() -> deliver(message, NetworkDirection.PLAY_TO_SERVER, sender))) return;
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer player) {
        Registration<M> r = (Registration<M>) byClass.get(message.getClass());
        if (r == null) throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on " + name);
        // A client that is not the in-process one has nobody to handle the message.
        ServerPlayer client = StandInNetwork.getClientPlayer();
        if (direction == NetworkDirection.PLAY_TO_CLIENT && client != null && !client.m_20148_().equals(player.m_20148_())) return;

        // What the server sent earlier (the player's own moves, health, items) reached the client first.
        if (direction == NetworkDirection.PLAY_TO_CLIENT) {
            net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
            if (local != null && local.serverPlayer() == player) local.syncFromServer();
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.writeByte(r.index());
        r.encoder().accept(message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Registration<M> received = (Registration<M>) byIndex.get(in.readByte() & 0xFF);
        if (received.direction().isPresent() && received.direction().get() != direction) {
            System.out.println("[network] " + received.type().getSimpleName() + " received on the wrong side (" + direction + "), dropped");
            return;
        }
        M copy;
        try {
            // The receiving side: a failure here is logged, as the game does, and never reaches the sender.
            copy = received.decoder().apply(in);
            NetworkEvent.Context ctx = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
            received.handler().accept(copy, () -> ctx);
        } catch (RuntimeException e) {
            System.err.println("[network] error while handling " + received.type().getSimpleName() + ": " + e);
            e.printStackTrace();
            return;
        }
        StandInNetwork.delivered(new StandInNetwork.Delivery(direction, player, copy));
    }
}
