// Stand-in for Minecraft 1.20.1: KeyMapping, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client;

/** A key binding; there is no keyboard, so the host presses and releases it. */
public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** setDown */
    public void m_7249_(boolean down) {
        this.down = down;
    }

    @Override
    public String toString() {
        return name + " (key " + defaultKey + ", " + category + ")";
    }
}
