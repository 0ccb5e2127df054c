/*
 * Server-to-client message asking clients to play a sound, named by a string id, at an entity
 * given by its network id. The three send helpers choose recipients differently: players tracking
 * the entity, one player at their own position, or players within a radius of a source entity. On
 * arrival the client runs ClientSoundUtil.play on its main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientSoundUtil;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayEntitySoundPayload(int entityId, String soundId) implements CustomPacketPayload {
    public static final Type<PlayEntitySoundPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("psycho_villagers", "play_entity_sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayEntitySoundPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, PlayEntitySoundPayload::entityId,
            ByteBufCodecs.STRING_UTF8, PlayEntitySoundPayload::soundId,
            PlayEntitySoundPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnNetwork(PlayEntitySoundPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientSoundUtil.play(pkt.entityId(), pkt.soundId()));
    }

    public static void sendToTracking(Entity entity, String soundId) {
        // Goes only to players tracking the entity, so a player entity does not receive its own
        // sound this way.
        PacketDistributor.sendToPlayersTrackingEntity(entity, new PlayEntitySoundPayload(entity.getId(), soundId));
    }

    public static void sendToPlayer(ServerPlayer player, String soundId) {
        // Uses the player's own id, so the sound plays at the recipient.
        PacketDistributor.sendToPlayer(player, new PlayEntitySoundPayload(player.getId(), soundId));
    }

    public static void sendNearEntity(Entity source, String soundId, double radius) {
        // On a client-side level nothing is sent.
        if (source.level() instanceof ServerLevel level) {
            // Restrict recipients to players within the radius of the source entity
            List<ServerPlayer> nearbyPlayers = level.getEntities(source, source.getBoundingBox().inflate(radius), e -> e instanceof ServerPlayer)
                    .stream().map(e -> (ServerPlayer) e)
                    .toList();
            // getEntities leaves out the source itself, so a player source never receives its own
            // sound here.
            for (ServerPlayer player : nearbyPlayers) {
                // The inflated box is a cube, so its corners can hold players up to radius times
                // root three away. The squared-distance test trims it to a sphere: with radius 16,
                // a player 20 blocks away fails because 400 is more than 256.
                if (player.distanceToSqr(source) <= radius * radius) {
                    PacketDistributor.sendToPlayer(player, new PlayEntitySoundPayload(source.getId(), soundId));
                }
            }
        }
    }
}
