/*
 * Syncs a villager's chasing flag and optional target UUID from the server to clients, keyed by
 * the int from the villager's m_19879_. sendToTracking reaches every player tracking that
 * villager, and sendToPlayer reaches one; both build the same record. encode writes a presence
 * boolean before the UUID so a null target can be sent. decode mirrors that layout, and
 * ClientPacketHandler applies the result on the main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record PsychoCapabilitySyncPacket(int entityId, boolean isChasing, UUID targetUUID) {

    public static void encode(PsychoCapabilitySyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
        buf.writeBoolean(pkt.isChasing);

        // If the targetUUID is not null, we write it to the buffer
        if (pkt.targetUUID != null) {
            buf.writeBoolean(true);  // indicating that there is a UUID
            buf.m_130077_(pkt.targetUUID);
        } else {
            buf.writeBoolean(false); // indicating that there is no UUID
        }
    }

    public static PsychoCapabilitySyncPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        boolean isChasing = buf.readBoolean();

        UUID targetUUID = null;
        // This boolean decides whether a UUID follows. For example, a villager with no target is
        // written as its int, the chasing flag, then false, and is read back with targetUUID null.
        boolean hasUUID = buf.readBoolean();
        if (hasUUID) {
            targetUUID = buf.m_130259_();  // read the UUID if present
        }

        return new PsychoCapabilitySyncPacket(entityId, isChasing, targetUUID);
    }

    public static void handle(PsychoCapabilitySyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientPacketHandler.handle(pkt);
        });
        ctx.get().setPacketHandled(true);
    }

    public static void sendToTracking(Villager villager, boolean chasing, UUID targetUUID) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                new PsychoCapabilitySyncPacket(villager.m_19879_(), chasing, targetUUID)
        );
    }

    /**
     * Carries the same payload as sendToTracking but goes to the given player only.
     */
    public static void sendToPlayer(ServerPlayer player, Villager villager, boolean chasing, UUID targetUUID) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PsychoCapabilitySyncPacket(villager.m_19879_(), chasing, targetUUID)
        );
    }
}
