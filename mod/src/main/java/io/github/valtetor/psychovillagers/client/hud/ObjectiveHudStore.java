/*
 * Client-side copy of the purge state, held in static fields. update copies a SyncObjectivesPacket
 * into these fields and sets visible; clear restores every field to its default;
 * ObjectiveHudOverlay reads them while drawing.
 */
package io.github.valtetor.psychovillagers.client.hud;

import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.network.stc.SyncObjectivesPacket;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveHudStore {

    /**
     * Immutable snapshot of one delivery goal: the item id as text, the amount inserted so far and
     * the amount required.
     */
    public static final class Row {
        public final String itemId;
        public final int inserted;
        public final int required;

        public Row(String itemId, int inserted, int required) {
            this.itemId = itemId;
            this.inserted = inserted;
            this.required = required;
        }
    }

    public static boolean visible = false;
    public static boolean portalSealed = false;
    public static boolean won = false;
    public static boolean playerFailed = false;
    public static boolean awaitingDawn = false;
    public static boolean scoreEnabled = false;   // false → hide the score box
    public static int score = 0;
    /**
     * RANDOM is the default, and the overlay draws nothing in that mode, so a fresh or cleared
     * store shows no HUD.
     */
    public static PurgeConfig.PurgeMode mode = PurgeConfig.PurgeMode.RANDOM;
    public static List<Row> rows = new ArrayList<>();

    public static void update(SyncObjectivesPacket pkt) {
        visible = true;
        portalSealed = pkt.portalSealed();
        won = pkt.won();
        playerFailed = pkt.playerFailed();
        awaitingDawn = pkt.awaitingDawn();
        scoreEnabled = pkt.scoreEnabled();
        score = pkt.score();
        mode = pkt.mode();

        // A new list is assigned rather than clearing the old one, so code still iterating the
        // previous list keeps a stable copy. A null entry list gives no rows, and entries whose
        // item is null are dropped.
        rows = new ArrayList<>();
        if (pkt.entries() != null) {
            for (SyncObjectivesPacket.Entry e : pkt.entries()) {
                if (e.item() == null) continue;
                rows.add(new Row(e.item().toString(), e.inserted(), e.required()));
            }
        }
    }

    public static void clear() {
        visible = false;
        portalSealed = false;
        won = false;
        playerFailed = false;
        awaitingDawn = false;
        scoreEnabled = false;
        score = 0;
        mode = PurgeConfig.PurgeMode.RANDOM;
        rows = new ArrayList<>();
    }
}
