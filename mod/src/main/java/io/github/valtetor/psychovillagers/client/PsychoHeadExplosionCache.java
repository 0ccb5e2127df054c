/*
 * Keeps the 64 most recently added victim UUIDs in a static deque, oldest first, for membership
 * checks and a full reset.
 */
package io.github.valtetor.psychovillagers.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

/** Tracks recent psycho-head explosion victims. */
public final class PsychoHeadExplosionCache {
    private static final int MAX_ENTRIES = 64;
    private static final Deque<UUID> RECENT = new ArrayDeque<>();

    private PsychoHeadExplosionCache() {}

    public static void add(UUID victimId) {
        // Removing first stores each UUID once and makes a re-added victim the newest, so it is
        // evicted last.
        RECENT.remove(victimId);
        RECENT.addLast(victimId);
        while (RECENT.size() > MAX_ENTRIES) {
            RECENT.removeFirst();
        }
    }

    public static boolean contains(UUID victimId) {
        return RECENT.contains(victimId);
    }

    public static void clear() {
        RECENT.clear();
    }
}
