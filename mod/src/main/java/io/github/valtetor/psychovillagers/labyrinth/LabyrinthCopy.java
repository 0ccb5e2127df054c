package io.github.valtetor.psychovillagers.labyrinth;

import net.minecraft.world.entity.Entity;

/**
 * Persistent-data flag marking entities that are labyrinth copies.
 */
public final class LabyrinthCopy {
    /**
     * Entities are recognised only by this key. Renaming it stops existing copies from being
     * treated as copies.
     */
    public static final String COPY_KEY = "pv_labyrinth_copy";

    private LabyrinthCopy() {
    }

    /** True for any entity carrying the copy flag. */
    public static boolean isCopy(Entity entity) {
        // A null entity, or one with no flag stored, counts as not a copy.
        return entity != null && entity.getPersistentData().m_128471_(COPY_KEY);
    }

    /** Stamp an entity as a labyrinth copy. */
    public static void mark(Entity entity) {
        entity.getPersistentData().m_128379_(COPY_KEY, true);
    }
}
