/*
 * Server-to-client message carrying only a villager's entity id. On arrival the client queues
 * ClientPacketHandler.handle on its main thread, passing both the payload and the network context.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayVillagerScreamSoundPayload(int entityId) implements CustomPacketPayload {
    public static final Type<PlayVillagerScreamSoundPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("psycho_villagers", "play_villager_scream_sound"));

    /**
     * The id is written as a fixed four-byte int, unlike the variable-length int used by
     * VillagerChaseSyncPacket.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayVillagerScreamSoundPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, PlayVillagerScreamSoundPayload::entityId,
            PlayVillagerScreamSoundPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnNetwork(PlayVillagerScreamSoundPayload pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPacketHandler.handle(pkt, ctx));
    }
}
