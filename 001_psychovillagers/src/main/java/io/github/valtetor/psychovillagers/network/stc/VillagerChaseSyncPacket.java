/*
 * Server-to-client sync of a villager's chase flag and chase target, so the client copy of its
 * persistent data matches the server. The server sends it to players tracking the entity, and a
 * hand-written codec serializes the optional target. The handler then writes both values through
 * VillagerPsychoData on the client's main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.common.VillagerPsychoData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VillagerChaseSyncPacket(int entityId, boolean isChasing, @Nullable UUID targetUUID) implements CustomPacketPayload {
    public static final Type<VillagerChaseSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("psycho_villagers", "villager_chase_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerChaseSyncPacket> STREAM_CODEC = StreamCodec.of(VillagerChaseSyncPacket::encode, VillagerChaseSyncPacket::decode);

    /**
     * The write order must mirror decode: a varint id, the chase flag, a presence flag, then the
     * 16-byte UUID only when it is present. A null target costs one byte instead of seventeen.
     */
    private static void encode(RegistryFriendlyByteBuf buf, VillagerChaseSyncPacket msg) {
        buf.writeVarInt(msg.entityId);
        buf.writeBoolean(msg.isChasing);
        buf.writeBoolean(msg.targetUUID != null);
        if (msg.targetUUID != null) buf.writeUUID(msg.targetUUID);
    }

    private static VillagerChaseSyncPacket decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        boolean isChasing = buf.readBoolean();
        boolean hasTarget = buf.readBoolean();
        UUID targetUUID = hasTarget ? buf.readUUID() : null;
        return new VillagerChaseSyncPacket(entityId, isChasing, targetUUID);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * For a villager the "self" part adds no recipient, since only a player entity has its own
     * connection.
     */
    public static void sendToTrackingAndSelf(Entity entity, boolean isChasing, @Nullable UUID targetUUID) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new VillagerChaseSyncPacket(entity.getId(), isChasing, targetUUID));
    }

    public static void handleOnNetwork(VillagerChaseSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Drops the packet when no world is loaded on the client.
            if (mc.level == null) return;
            Entity e = mc.level.getEntity(pkt.entityId());
            // An id that no longer resolves, or that resolves to something other than a villager,
            // is ignored. The update is dropped, not retried.
            if (e instanceof Villager villager) {
                VillagerPsychoData.setIsChasing(villager, pkt.isChasing());
                VillagerPsychoData.setTargetUUID(villager, pkt.targetUUID());
            }
        });
    }
}
