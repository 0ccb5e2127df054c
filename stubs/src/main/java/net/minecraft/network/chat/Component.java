// Stand-in for Minecraft 1.20.1: Component, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /**
     * The plain text: a literal's text; a translatable as its key, followed by its arguments in brackets
     * when it has any (e.g. {@code commands.psycho_villagers.is_psycho[Steve]}); then the siblings' text.
     */
    String getString();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** plainCopy: same contents, no style, no siblings */
    MutableComponent m_6879_();

    /** copy: same contents, style and siblings */
    MutableComponent m_6881_();

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() {
        return FormattedCharSequence.m_13714_(getString(), m_7383_());
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }

    /** nullToEmpty */
    static Component m_130674_(String text) {
        return text == null ? m_237119_() : m_237113_(text);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    static MutableComponent translatable(String key, Object... args) {
        return m_237110_(key, args);
    }
}
