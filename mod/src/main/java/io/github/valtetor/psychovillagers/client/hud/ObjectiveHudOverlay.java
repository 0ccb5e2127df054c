/*
 * Draws the purge HUD from the static state in ObjectiveHudStore. The OVERLAY lambda returns early
 * unless the store is visible, a player and options exist, the key check passes, the run is not
 * won and the mode is not RANDOM. When all of those hold, it draws a score box in the top-left
 * corner and an objectives box in the top-right corner. buildLines picks the objective lines from
 * the portal state, and itemName turns stored item id strings into display names. The logout
 * handler clears the store, so a new session starts with the HUD hidden.
 */
package io.github.valtetor.psychovillagers.client.hud;

import io.github.valtetor.psychovillagers.PurgeConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Right-side "Purge Objectives" HUD, plus a score box in the top-left corner.
 *
 * Shown only while the key is held, never in <b>RANDOM</b> mode and never after victory.
 *
 * ── Stage 1 — before the portal is sealed ──────────────────────────────────
 *   Purge Objectives
 *   Deliver: <nether task>   — NORMAL mode
 *   Deliver: <end task>      — other modes
 *
 * ── Stage 2 — after the portal is sealed ───────────────────────────────────
 *   Purge Objectives
 *   <item>: <inserted>/<required>
 *   …
 *   [!] Survive until dawn!  (only while awaiting dawn)
 */
@Mod.EventBusSubscriber(modid = "psycho_villagers", value = Dist.CLIENT)
public class ObjectiveHudOverlay {

    /**
     * Shared prefix for every translation key built here, such as hud_score, hud_title and
     * hud_item_progress.
     */
    static final String PREFIX = "chat.psycho_villagers.purge.";

    // ── layout ─────────────────────────────────────────────────────────────
    private static final int PADDING      = 4;
    private static final int LINE_SPACING = 2;
    private static final int BG_COLOR     = 0x7F_00_00_00; // 50 % black
    private static final int TEXT_COLOR   = 0xFF_FF_FF;
    /**
     * Colour for the score text when the score is below zero; zero and positive scores use
     * TEXT_COLOR.
     */
    private static final int NEGATIVE_COLOR = 0xFF_55_55;

    // ── overlay ────────────────────────────────────────────────────────────
    static final IGuiOverlay OVERLAY = (gui, guiGraphics, partialTick, width, height) -> {
        // visible only becomes true once ObjectiveHudStore.update has copied in a sync packet, so
        // nothing is drawn before the server has sent any state.
        if (!ObjectiveHudStore.visible) return;

        Minecraft mc = Minecraft.m_91087_();
        // Returns when there is no local player or options object yet; the next line reads through
        // the options object.
        if (mc.f_91074_ == null || mc.f_91066_ == null) return;
        // This is the held-key test described in the class comment, so the boxes appear only on
        // frames where it passes.
        if (!mc.f_91066_.f_92099_.m_90857_()) return;

        // Hide completely once the run has been won
        if (ObjectiveHudStore.won) return;
        // RANDOM mode shows no HUD at all
        if (ObjectiveHudStore.mode == PurgeConfig.PurgeMode.RANDOM) return;

        Font font = mc.f_91062_;
        // Both boxes start at y = 4 on opposite sides of the screen, so drawing order matters only
        // if they overlap on a very narrow screen.
        renderScore(guiGraphics, font);
        renderObjectives(guiGraphics, font, width);
    };

    /**
     * Subscribed on the default game bus, so leaving a server resets the store; without this, the
     * next world would show stale objectives until a fresh packet arrived.
     */
    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        ObjectiveHudStore.clear();
    }

    private static void renderScore(GuiGraphics guiGraphics, Font font) {
        // Hidden until the server enables the score
        if (!ObjectiveHudStore.scoreEnabled) return;
        Component scoreLine = Component.m_237110_(PREFIX + "hud_score", ObjectiveHudStore.score);
        // The box is the text width plus PADDING on each side. For example, a 60 px line gives a
        // box 68 px wide and font height + 8 px tall, placed at (4, 4).
        int boxW = font.m_92852_(scoreLine) + PADDING * 2;
        int boxH = font.f_92710_ + PADDING * 2;
        int x = 4, y = 4;
        guiGraphics.m_280509_(x, y, x + boxW, y + boxH, BG_COLOR);
        guiGraphics.m_280614_(font, scoreLine, x + PADDING, y + PADDING,
            ObjectiveHudStore.score < 0 ? NEGATIVE_COLOR : TEXT_COLOR, true);
    }

    private static void renderObjectives(GuiGraphics guiGraphics, Font font, int screenWidth) {
        List<Component> lines = buildLines();
        if (lines.isEmpty()) return;

        int lineHeight = font.f_92710_ + LINE_SPACING;

        // Measure widest line
        int contentW = 0;
        for (Component line : lines) contentW = Math.max(contentW, font.m_92852_(line));
        // If every line measures zero width, for example because of empty translations, there is
        // nothing to frame, so no box is drawn.
        if (contentW == 0) return;

        int boxW = contentW + PADDING * 2;
        // Height is one line height (font height + LINE_SPACING) per line plus a single PADDING.
        // With a 9 px font and 3 lines, that is 3 × 11 + 4 = 37 px.
        int boxH = lines.size() * lineHeight + PADDING;

        // Position: right edge
        int x = screenWidth - boxW - 4;
        int y = 4;

        // Background
        guiGraphics.m_280509_(x, y, x + boxW, y + boxH, BG_COLOR);

        // Text — drawn right-aligned within the box
        int textY = y + PADDING;
        for (Component line : lines) {
            int lw = font.m_92852_(line);
            // x is measured from the screen edge rather than from the box, so every line ends at
            // screenWidth - 4, which is the same x as the box's right edge (x + boxW).
            guiGraphics.m_280614_(font, line, screenWidth - 4 - lw, textY, TEXT_COLOR, true);
            textY += lineHeight;
        }
    }

    /**
     * The title is added first, so the result has at least one line. Before sealing, one task line
     * is added: the nether key for NORMAL, the end key for any other mode. After sealing, one
     * progress line is added per row in store order, plus the dawn line while awaitingDawn is set.
     */
    private static List<Component> buildLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_(PREFIX + "hud_title"));

        if (!ObjectiveHudStore.portalSealed) {
            String taskKey = (ObjectiveHudStore.mode == PurgeConfig.PurgeMode.NORMAL)
                ? PREFIX + "hud_task1_nether"
                : PREFIX + "hud_task1_end";
            lines.add(Component.m_237115_(taskKey));
        } else {
            for (ObjectiveHudStore.Row row : ObjectiveHudStore.rows) {
                Component itemName = itemName(row.itemId);
                // The displayed count is capped at required, so 7 inserted of 5 required shows as
                // 5/5.
                int shown = Math.min(row.inserted, row.required);
                lines.add(Component.m_237110_(
                    PREFIX + "hud_item_progress",
                    itemName, shown, row.required));
            }
            if (ObjectiveHudStore.awaitingDawn) {
                lines.add(Component.m_237115_(PREFIX + "hud_survive_dawn"));
            }
        }

        return lines;
    }

    /**
     * Falls back to the raw id text when the registry lookup gives null or resolves to
     * minecraft:air, so an unknown id still shows as something readable rather than as an air
     * name.
     */
    private static Component itemName(String itemId) {
        ResourceLocation rl = new ResourceLocation(itemId);
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        if (item == null || "minecraft:air".equals(String.valueOf(ForgeRegistries.ITEMS.getKey(item)))) {
            return Component.m_237113_(itemId);
        }
        return new ItemStack(item).m_41786_();
    }
}
