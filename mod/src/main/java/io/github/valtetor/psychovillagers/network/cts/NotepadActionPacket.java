/*
 * Carries one notepad edit from a client to the server and answers it with a full notepad sync.
 * The client calls a sendToServer overload, and encode writes the fields in a fixed order that
 * decode reads back in the same order. On the server's main thread, handle applies the action
 * through NotepadManager and then sends the resulting notepad for the same hand back with
 * SyncNotepadPacket.
 */
package io.github.valtetor.psychovillagers.network.cts;

import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.SyncNotepadPacket;
import io.github.valtetor.psychovillagers.notepad.NotepadAction;
import io.github.valtetor.psychovillagers.notepad.NotepadManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

public record NotepadActionPacket(NotepadAction action, UUID listId, UUID entryId, UUID targetListId, String text, boolean reopen, InteractionHand hand) {

    public static void encode(NotepadActionPacket pkt, FriendlyByteBuf buf) {
        buf.writeByte(pkt.action.ordinal());
        writeUuid(buf, pkt.listId);
        writeUuid(buf, pkt.entryId);
        writeUuid(buf, pkt.targetListId);
        // A null text is sent as an empty string, so the server receives "" rather than null; the
        // 64 here is matched by the 64 in decode.
        buf.m_130072_(pkt.text == null ? "" : pkt.text, 64);
        buf.writeBoolean(pkt.reopen);
        buf.m_130068_(pkt.hand);
    }

    public static NotepadActionPacket decode(FriendlyByteBuf buf) {
        // The raw byte is folded into range. With eight actions, byte 10 gives 10 % 8 = 2
        // (CREATE_LIST) and byte -3 gives 3 (RENAME_LIST), so no byte value can index past the
        // array.
        NotepadAction action = NotepadAction.values()[Math.abs(buf.readByte()) % NotepadAction.values().length];
        UUID listId = readUuid(buf);
        UUID entryId = readUuid(buf);
        UUID targetListId = readUuid(buf);
        String text = buf.m_130136_(64);
        boolean reopen = buf.readBoolean();
        InteractionHand hand = buf.m_130066_(InteractionHand.class);
        return new NotepadActionPacket(action, listId, entryId, targetListId, text, reopen, hand);
    }

    public static void handle(NotepadActionPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player there is nobody whose notepad can be edited, so the action is
            // dropped.
            if (player == null) return;
            NotepadManager.handleAction(player, pkt.hand, pkt.action, pkt.listId, pkt.entryId, pkt.targetListId, pkt.text);
            // The sync runs after the action so the client sees the edited state, and reopen is
            // passed on as the sync's open flag.
            SyncNotepadPacket.sendTo(player, NotepadManager.get(player, pkt.hand), pkt.reopen, pkt.hand);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Shorthand that always asks for the notepad to reopen.
     */
    public static void sendToServer(NotepadAction action, UUID listId, UUID entryId, UUID targetListId, String text, InteractionHand hand) {
        sendToServer(action, listId, entryId, targetListId, text, true, hand);
    }

    public static void sendToServer(NotepadAction action, UUID listId, UUID entryId, UUID targetListId, String text, boolean reopen, InteractionHand hand) {
        NetworkHandler.CHANNEL.sendToServer(new NotepadActionPacket(action, listId, entryId, targetListId, text, reopen, hand));
    }

    /**
     * Writes a presence flag before the UUID so null ids survive the trip; readUuid reads the same
     * flag and returns null when it is false.
     */
    private static void writeUuid(FriendlyByteBuf buf, UUID uuid) {
        buf.writeBoolean(uuid != null);
        if (uuid != null) {
            buf.m_130077_(uuid);
        }
    }

    private static UUID readUuid(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.m_130259_() : null;
    }
}
