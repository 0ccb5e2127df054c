/*
 * Pig variant of AnimalCorpseEntity that keeps all inherited corpse behaviour and only narrows the
 * constructor's EntityType.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A lying-down pig. */
public class PigCorpseEntity extends AnimalCorpseEntity {
    public PigCorpseEntity(EntityType<PigCorpseEntity> type, Level level) {
        super(type, level);
    }
}
