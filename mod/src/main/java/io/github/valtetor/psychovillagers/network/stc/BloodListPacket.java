/*
 * Carries one level's map of blood positions to their stored times from the server to clients. The
 * constructor copies the given map, encode and decode write and read the entries in iteration
 * order, and handle swaps the client copy on the main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.server.BloodManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record BloodListPacket(Map<BlockPos, Long> bloodMap) {
    public BloodListPacket {
        // Copying into a LinkedHashMap keeps the insertion order, so the oldest spot stays first,
        // as BloodManager stores it.
        bloodMap = new LinkedHashMap<>(bloodMap);
    }

    public static void encode(BloodListPacket msg, FriendlyByteBuf buf) {
        buf.m_236831_(msg.bloodMap, FriendlyByteBuf::m_130064_, FriendlyByteBuf::writeLong);
    }

    public static BloodListPacket decode(FriendlyByteBuf buf) {
        return new BloodListPacket(buf.m_236841_(LinkedHashMap::new, FriendlyByteBuf::m_130135_, FriendlyByteBuf::readLong));
    }

    public static void handle(BloodListPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The map is replaced whole, not merged, so each packet must hold every spot for the
        // level.
        ctx.get().enqueueWork(() -> BloodManager.clientBloodMap = msg.bloodMap);
        ctx.get().setPacketHandled(true);
    }
}
