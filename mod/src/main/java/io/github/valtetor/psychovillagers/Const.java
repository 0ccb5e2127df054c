package io.github.valtetor.psychovillagers;

public final class Const {

    /**
     * Times of day in ticks within the 24000-tick day; the purge window runs from 13500 to 23000,
     * which is 9500 ticks.
     */
    public static final int PURGE_START_TIME = 13500;
    public static final int PURGE_END_TIME = 23000;

    /** Ticks purge leftovers stay before despawning. One full in-game day. */
    public static final long PURGE_LEFTOVER_DESPAWN_TICKS = 24000L;

    private Const() {
    }
}
