/*
 * Remembers up to 64 victim UUIDs in arrival order, evicting the oldest once the limit is passed.
 */
package io.github.valtetor.psychovillagers.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public final class PsychoDeathCache {
    private static final int MAX_ENTRIES = 64;
    private static final Deque<UUID> RECENT_DEATHS = new ArrayDeque<>();

    private PsychoDeathCache() {
    }

    public static void add(UUID victimId) {
        // Removing first moves a repeated victim to the newest end instead of storing a duplicate.
        // With 64 stored, a 65th new id evicts the oldest.
        RECENT_DEATHS.remove(victimId);
        RECENT_DEATHS.addLast(victimId);

        while (RECENT_DEATHS.size() > MAX_ENTRIES) {
            RECENT_DEATHS.removeFirst();
        }
    }

    public static boolean contains(UUID victimId) {
        return RECENT_DEATHS.contains(victimId);
    }

    public static void clear() {
        RECENT_DEATHS.clear();
    }
}
