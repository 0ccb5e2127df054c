// Stand-in for Minecraft 1.20.1: Style (colour and underline of a component); the colour shows on name tags.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null);

    /** RGB colour, or null for none. */
    private final Integer color;
    private final Boolean underlined;

    private Style(Integer color, Boolean underlined) {
        this.color = color;
        this.underlined = underlined;
    }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, underlined);
    }

    /** applyFormat: a colour format sets the colour */
    public Style m_131140_(ChatFormatting f) {
        return f.m_126665_() == null ? this : new Style(f.m_126665_(), underlined);
    }

    /** Host side: the RGB colour, or null for none. */
    public Integer colour() {
        return color;
    }

    /** withUnderlined */
    public Style m_131162_(Boolean underlined) {
        return new Style(color, underlined);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.underlined, underlined);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, underlined);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", underlined=" + underlined + "}";
    }
}
