// Stand-in for Minecraft 1.20.1: Util, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft;

import java.util.UUID;

public class Util {
    /** NIL_UUID */
    public static final UUID f_137441_ = new UUID(0L, 0L);

    /** getMillis: a monotonic millisecond clock */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
