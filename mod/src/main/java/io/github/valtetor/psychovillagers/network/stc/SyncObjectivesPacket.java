package io.github.valtetor.psychovillagers.network.stc;

import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.client.hud.ObjectiveHudStore;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server→client objective + purge-state snapshot.
 *
 * The client stores it in ObjectiveHudStore for the objectives overlay.
 *
 * Wire format:
 *   [boolean portalSealed]
 *   [boolean won]
 *   [boolean playerFailed]
 *   [boolean awaitingDawn]
 *   [boolean scoreEnabled]
 *   [varint score]
 *   [byte purgeModeOrdinal] — PurgeConfig.PurgeMode ordinal
 *   [varint entryCount]
 *   [per entry]
 *     [ResourceLocation item id]
 *     [varint inserted]
 *     [varint required]
 */
public record SyncObjectivesPacket(
        /** Portal has no remaining requirements. */
        boolean portalSealed,
        /** Current purge mode from PurgeConfig. */
        PurgeConfig.PurgeMode mode,
        /** Win state. */
        boolean won,
        /** Failure state of the player. */
        boolean playerFailed,
        /** True while waiting for dawn. */
        boolean awaitingDawn,
        /** True when score is enabled on this server. */
        boolean scoreEnabled,
        /** Player's current score — only meaningful when scoreEnabled is true. */
        int score,
        /** Per-item portal fill progress. */
        List<Entry> entries) {

    public record Entry(Item item, int inserted, int required) {}

    public static void encode(SyncObjectivesPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.portalSealed);
        buf.writeBoolean(pkt.won);
        buf.writeBoolean(pkt.playerFailed);
        buf.writeBoolean(pkt.awaitingDawn);
        buf.writeBoolean(pkt.scoreEnabled);
        buf.m_130130_(pkt.score);
        // The mode is sent as one byte ordinal, so the enum must keep fewer than 128 constants and
        // the same order on both sides.
        buf.writeByte(pkt.mode.ordinal());

        // The entry count is written before the entries so decode knows how many triples to read.
        buf.m_130130_(pkt.entries.size());
        for (Entry e : pkt.entries) {
            // Items are sent by registry id rather than numeric id so client and server agree
            // regardless of registration order.
            buf.m_130085_(ForgeRegistries.ITEMS.getKey(e.item));
            buf.m_130130_(e.inserted);
            buf.m_130130_(e.required);
        }
    }

    public static SyncObjectivesPacket decode(FriendlyByteBuf buf) {
        // Fields must be read in exactly the order encode writes them; note mode is written after
        // score even though it is the second record component.
        boolean portalSealed  = buf.readBoolean();
        boolean won           = buf.readBoolean();
        boolean playerFailed  = buf.readBoolean();
        boolean awaitingDawn  = buf.readBoolean();
        boolean scoreEnabled  = buf.readBoolean();
        int score             = buf.m_130242_();
        // The modulo keeps a bad byte in range, but a negative byte would still give a negative
        // index.
        PurgeConfig.PurgeMode mode =
                PurgeConfig.PurgeMode.values()[buf.readByte() % PurgeConfig.PurgeMode.values().length];

        int count = buf.m_130242_();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // An id the client registry lacks yields whatever getValue returns for unknown keys,
            // not an error.
            Item item = ForgeRegistries.ITEMS.getValue(buf.m_130281_());
            entries.add(new Entry(item, buf.m_130242_(), buf.m_130242_()));
        }

        return new SyncObjectivesPacket(portalSealed, mode, won, playerFailed,
                awaitingDawn, scoreEnabled, score, entries);
    }

    public static void handle(SyncObjectivesPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ObjectiveHudStore.update(pkt));
        ctx.get().setPacketHandled(true);
    }

    // ── Convenience sender ────────────────────────────────────────────────────

    public static void sendTo(ServerPlayer player, SyncObjectivesPacket packet) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
