// Stand-in for Minecraft 1.20.1: Mth, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.util;

public class Mth {
    /** floor */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    /** clamp */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** lerp */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
