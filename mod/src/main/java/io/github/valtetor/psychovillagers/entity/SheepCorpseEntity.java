/*
 * A sheep corpse type with nothing of its own; all state and behaviour come from
 * AnimalCorpseEntity.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SheepCorpseEntity extends AnimalCorpseEntity {
    public SheepCorpseEntity(EntityType<SheepCorpseEntity> entityType, Level level) {
        super(entityType, level);
    }
}
