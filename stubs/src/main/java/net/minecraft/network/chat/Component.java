// Stand-in for Minecraft 1.20.1: Component, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.network.chat;

public interface Component {
    /**
     * The plain text: a literal's text; a translatable as its key, followed by its arguments in brackets
     * when it has any (e.g. {@code commands.psycho_villagers.is_psycho[Steve]}); then the appended components' text.
     */
    String getString();

    /** copy: same contents, style and appended components */
    MutableComponent m_6881_();

    /** getStyle */
    Style m_7383_();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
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
