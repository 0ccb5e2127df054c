/*
 * Sends an int entity id to the client, which passes the packet and its network context to
 * ClientPacketHandler on the main thread. No sender is defined here, so callers build the packet
 * and send it themselves.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PlayVillagerScreamSoundPacket {
    public int entityId;

    public PlayVillagerScreamSoundPacket(int entityId) {
        this.entityId = entityId;
    }

    /**
     * Leaves entityId at 0.
     */
    public PlayVillagerScreamSoundPacket() {}

    public static void encode(PlayVillagerScreamSoundPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
    }

    public static PlayVillagerScreamSoundPacket decode(FriendlyByteBuf buf) {
        return new PlayVillagerScreamSoundPacket(buf.readInt());
    }

    /**
     * enqueueWork defers the handler to the main thread, while setPacketHandled runs at once on
     * the network thread so Forge counts the packet as handled.
     */
    public static void handle(PlayVillagerScreamSoundPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientPacketHandler.handle(pkt, ctx);
        });
        ctx.get().setPacketHandled(true);
    }
}
