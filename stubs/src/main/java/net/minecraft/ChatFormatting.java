// Stand-in for Minecraft 1.20.1: ChatFormatting, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft;

public enum ChatFormatting {
    DARK_RED('4', 0xAA0000),
    RED('c', 0xFF5555);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** getColor: the RGB value, null for a format */
    public Integer m_126665_() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
