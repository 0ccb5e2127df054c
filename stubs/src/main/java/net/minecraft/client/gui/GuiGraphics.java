// Stand-in for Minecraft 1.20.1: GuiGraphics, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing: records what is drawn (text, images, items, fills) in order, so the host can
 * print a screen or a HUD. Anything drawn while a widget renders is marked with that widget.
 */
public class GuiGraphics {
    public enum Kind { TEXT, IMAGE, ITEM, FILL, EDIT }

    /** One drawn thing; widget is the widget being rendered at the time (or null). */
    public record Entry(Kind kind, String text, int x, int y, int color, AbstractWidget widget) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Entry> entries = new ArrayList<>();
    private AbstractWidget widget;

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** drawString(font, String, x, y, color, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        add(Kind.TEXT, text, x, y, color);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString(font, Component, centerX, y, color) */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String value = text.getString();
        m_280056_(font, value, centerX - font.m_92895_(value) / 2, y, color, true);
    }

    /** drawCenteredString(font, FormattedCharSequence, centerX, y, color) */
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        String value = Font.plain(text);
        m_280056_(font, value, centerX - font.m_92895_(value) / 2, y, color, true);
    }

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        add(Kind.FILL, (x2 - x1) + "x" + (y2 - y1), x1, y1, color);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        add(Kind.IMAGE, texture.toString(), x, y, -1);
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        add(Kind.IMAGE, texture.toString(), x, y, -1);
    }

    /** renderItem(stack, x, y) */
    public void m_280480_(ItemStack stack, int x, int y) {
        add(Kind.ITEM, stack.m_41786_().getString(), x, y, -1);
    }

    /** Host side: an edit box shows its value. */
    public void drawEditBox(String value, int x, int y) {
        add(Kind.EDIT, value, x, y, -1);
    }

    /** Host side: what follows is drawn by this widget (null ends it). */
    public void setWidget(AbstractWidget widget) {
        this.widget = widget;
    }

    /** Host side: everything drawn, in order. */
    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Host side: the drawn text as printable lines, in draw order: plain text as is, text drawn by
     * a widget as [text] (with " (inactive)" when the widget is inactive), edit boxes as
     * [edit: value], images as <image id> and items as <item name>; fills are left out.
     */
    public List<String> lines() {
        return lines(false);
    }

    /** Host side: lines(), with colours each text line followed by the colour it is drawn in (#RRGGBB). */
    public List<String> lines(boolean colours) {
        List<String> out = new ArrayList<>();
        for (Entry e : entries) {
            String colour = colours ? String.format(" #%06X", e.color() & 0xFFFFFF) : "";
            switch (e.kind()) {
                case TEXT -> {
                    if (e.widget() == null) {
                        out.add(e.text() + colour);
                    } else {
                        out.add("[" + e.text() + "]" + (e.widget().f_93623_ ? "" : " (inactive)") + colour);
                    }
                }
                case EDIT -> out.add("[edit: " + e.text() + "]");
                case IMAGE -> out.add("<image " + e.text() + ">");
                case ITEM -> out.add("<item " + e.text() + ">");
                case FILL -> {
                }
            }
        }
        return out;
    }

    private void add(Kind kind, String text, int x, int y, int color) {
        entries.add(new Entry(kind, text, x, y, color, widget));
    }
}
