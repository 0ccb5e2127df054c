/*
 * Client-bound message carrying one victim UUID. The handler queues the addition to
 * PsychoHeadExplosionCache on the client's main thread and marks the packet handled at once,
 * before that queued work runs.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.PsychoHeadExplosionCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record HeadExplosionPacket(UUID victimId) {

    public static void encode(HeadExplosionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.victimId());
    }

    public static HeadExplosionPacket decode(FriendlyByteBuf buffer) {
        return new HeadExplosionPacket(buffer.m_130259_());
    }

    public static void handle(HeadExplosionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> PsychoHeadExplosionCache.add(packet.victimId()));
        ctx.get().setPacketHandled(true);
    }
}
