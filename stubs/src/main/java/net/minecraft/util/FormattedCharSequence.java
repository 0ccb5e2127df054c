// Stand-in for Minecraft 1.20.1: FormattedCharSequence, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of styled text ready to draw; the stand-in keeps its plain characters and style. */
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = m_13714_("", Style.f_131099_);

    /** Host: the plain characters. */
    String text();

    /** Host: the style of the run. */
    default Style style() {
        return Style.f_131099_;
    }

    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String text() {
                return text;
            }

            @Override
            public Style style() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
