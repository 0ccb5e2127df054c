// Stand-in for Minecraft 1.20.1: Mth, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.util;

public class Mth {
    /** floor(double) */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    /** floor(float) */
    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }

    /** ceil(double) */
    public static int m_14165_(double v) {
        return (int) Math.ceil(v);
    }

    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /** lerp(double) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** lerp(float) */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** sin */
    public static float m_14031_(float v) {
        return (float) Math.sin(v);
    }

    /** cos */
    public static float m_14089_(float v) {
        return (float) Math.cos(v);
    }

    /** sqrt */
    public static float m_14116_(float v) {
        return (float) Math.sqrt(v);
    }

    /** atan2 */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** abs */
    public static float m_14154_(float v) {
        return Math.abs(v);
    }

    /** wrapDegrees(float) */
    public static float m_14177_(float v) {
        float f = v % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** wrapDegrees(double) */
    public static double m_14175_(double v) {
        double d = v % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** degreesDifference */
    public static float m_14118_(float a, float b) {
        return m_14177_(b - a);
    }

    /** approachDegrees */
    public static float m_14148_(float from, float to, float step) {
        float d = m_14118_(from, to);
        return from + m_14036_(d, -step, step);
    }

    /** square */
    public static double m_144952_(double v) {
        return v * v;
    }
}
