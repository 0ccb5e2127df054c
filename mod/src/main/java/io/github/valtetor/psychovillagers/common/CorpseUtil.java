package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;

import net.minecraft.world.entity.Entity;

public final class CorpseUtil {

    private CorpseUtil() {}

    /**
     * Returns true if the entity is one of the mod's corpse entities or implements IAnimalCorpse.
     */
    public static boolean isCorpse(Entity entity) {
        // Corpse kinds are matched by type; a new corpse entity must be added here or implement
        // IAnimalCorpse.
        return entity instanceof IAnimalCorpse
                || entity instanceof VillagerCorpseEntity
                || entity instanceof PlayerCorpseEntity;
    }
}
