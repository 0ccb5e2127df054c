/*
 * Sends a sound id, plus an entity id or -1, from the server to clients, where handle passes both
 * to ClientSoundUtil.play on the main thread. Encode writes the int and then the string, and
 * decode reads them back in that same order. The static helpers only differ in who receives the
 * packet: one player, every player tracking an entity, or players within a given range of an
 * entity. Only the two-argument sendToPlayer supplies -1 itself.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientSoundUtil;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Plays a sound on the client, optionally tied to an entity. Can be sent to a specific player
 * or to the players tracking a given entity.
 */
public class PlayEntitySoundPacket {

    /**
     * Any caller can still pass -1 through the three-argument sendToPlayer.
     */
    private final int entityId; // -1 means "not tied to an entity"
    private final String soundId;

    public PlayEntitySoundPacket(int entityId, String soundId) {
        this.entityId = entityId;
        this.soundId = soundId;
    }

    // ---- Encoding/decoding ----
    public static void encode(PlayEntitySoundPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
        buf.m_130070_(pkt.soundId);
    }

    public static PlayEntitySoundPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        // Reads the string with a length limit of 32767, so any sound id the server sends must fit
        // within it.
        String soundId = buf.m_130136_(32767);
        return new PlayEntitySoundPacket(entityId, soundId);
    }

    // ---- Client handling ----
    public static void handle(PlayEntitySoundPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The play call is queued so it runs on the client main thread rather than the network
        // thread, while the packet is marked handled straight away.
        ctx.get().enqueueWork(() -> ClientSoundUtil.play(pkt.entityId, pkt.soundId));
        ctx.get().setPacketHandled(true);
    }

    // ---- Sending helpers ----

    public static void sendToPlayer(ServerPlayer player, String soundId) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PlayEntitySoundPacket(-1, soundId) // -1 → no entity binding
        );
    }

    public static void sendToPlayer(ServerPlayer player, int entityId, String soundId) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PlayEntitySoundPacket(entityId, soundId)
        );
    }

    /**
     * Uses the entity's own id, the same binding that sendNearEntity gives.
     */
    public static void sendToTracking(Entity entity, String soundId) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                new PlayEntitySoundPacket(entity.m_19879_(), soundId)
        );
    }

    /**
     * Sends nothing unless the entity's level is a ServerLevel. Candidates come from a box around
     * the entity sized by range, then each is checked by squared distance against range squared,
     * which avoids a square root. Example: range 16 gives 256, so a player at offset (12, 12, 12),
     * inside the box, has 432 and is skipped.
     */
    public static void sendNearEntity(Entity entity, String soundId, double range) {
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            List<ServerPlayer> nearbyPlayers = serverLevel.m_6249_(entity, entity.m_20191_().m_82400_(range), e -> e instanceof ServerPlayer)
                    .stream()
                    .map(e -> (ServerPlayer) e)
                    .toList();

            for (ServerPlayer player : nearbyPlayers)
                if (player.m_20280_(entity) <= range * range) {
                    NetworkHandler.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player),
                            new PlayEntitySoundPacket(entity.m_19879_(), soundId)
                    );
                }
        }
    }
}
