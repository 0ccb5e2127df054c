package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.PsychoDeathCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client that this victim was killed by a psycho, so its death is drawn as a psycho kill.
 */
public record PsychoVillagerKillPacket(UUID victimId) {

    public static void encode(PsychoVillagerKillPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.victimId());
    }

    public static PsychoVillagerKillPacket decode(FriendlyByteBuf buffer) {
        return new PsychoVillagerKillPacket(buffer.m_130259_());
    }

    public static void handle(PsychoVillagerKillPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The cache is touched only on the client main thread, never on the network thread.
        ctx.get().enqueueWork(() -> PsychoDeathCache.add(packet.victimId()));
        ctx.get().setPacketHandled(true);
    }
}
