/*
 * Sends a player's whole notepad, converted to NBT by NotepadData.toNBT, from the server to that
 * one client, together with whether to open it and which hand it belongs to. On the client the
 * decoded packet is passed to ClientPacketHandler on the main thread.
 */
package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.client.ClientPacketHandler;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.notepad.NotepadData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record SyncNotepadPacket(CompoundTag data, boolean open, InteractionHand hand) {

    public static void encode(SyncNotepadPacket pkt, FriendlyByteBuf buf) {
        // The open flag is written before the tag even though it comes second in the record;
        // decode follows this wire order, not the record order.
        buf.writeBoolean(pkt.open);
        buf.m_130079_(pkt.data);
        buf.m_130068_(pkt.hand);
    }

    public static SyncNotepadPacket decode(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        CompoundTag data = buf.m_130260_();
        InteractionHand hand = buf.m_130066_(InteractionHand.class);
        // A missing tag is replaced with an empty CompoundTag, so the client handler receives a
        // non-null data field.
        return new SyncNotepadPacket(data != null ? data : new CompoundTag(), open, hand);
    }

    public static void handle(SyncNotepadPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPacketHandler.handle(pkt));
        ctx.get().setPacketHandled(true);
    }

    public static void sendTo(ServerPlayer player, NotepadData data, boolean open, InteractionHand hand) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncNotepadPacket(data.toNBT(), open, hand));
    }
}
