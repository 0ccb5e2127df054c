// Stand-in for Minecraft 1.20.1: FormattedCharSequence, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.util;

/** A line of text ready to draw; the stand-in keeps its plain characters. */
public interface FormattedCharSequence {
    /** Host: the plain characters. */
    String text();
}
