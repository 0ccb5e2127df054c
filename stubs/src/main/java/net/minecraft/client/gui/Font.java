// Stand-in for Minecraft 1.20.1: Font, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 pixels wide (5 + 1 spacing), lines are 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest prefix that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** split: word-wraps the text into lines no wider than maxWidth (a too-long word is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                while (m_92895_(word) > maxWidth && maxWidth >= CHAR_WIDTH) {
                    String head = m_92834_(word, maxWidth);
                    lines.add(new Line(head));
                    word = word.substring(head.length());
                }
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** Host side: the plain text of a line made by split (or of any sequence's toString). */
    public static String plain(FormattedCharSequence sequence) {
        return sequence instanceof Line line ? line.text() : String.valueOf(sequence);
    }

    /** One wrapped line of plain text. */
    record Line(String text) implements FormattedCharSequence {
        @Override
        public String toString() {
            return text;
        }
    }
}
