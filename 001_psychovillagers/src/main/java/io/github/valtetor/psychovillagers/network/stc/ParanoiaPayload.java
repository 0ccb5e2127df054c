/*
 * Server-to-client message carrying the game tick at which a paranoia effect ends. sendTo turns a
 * duration into that absolute tick using the player's level time, and the codec writes it as a
 * variable-length long. On arrival, ClientPacketHandler.handle is queued onto the client's main
 * thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ParanoiaPayload(long timeEnd) implements CustomPacketPayload {
    public static final Type<ParanoiaPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("psycho_villagers", "paranoia_payload"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ParanoiaPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            ParanoiaPayload::timeEnd,
            ParanoiaPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    public static void handleOnNetwork(ParanoiaPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPacketHandler.handle(pkt));
    }

    /**
     * The end time is absolute, not a duration. At game time 12000 with a duration of 200, the
     * packet carries 12200.
     */
    public static void sendTo(ServerPlayer player, long duration) {
        PacketDistributor.sendToPlayer(player, new ParanoiaPayload(player.level().getGameTime() + duration));
    }
}
