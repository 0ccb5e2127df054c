/*
 * Horse variant of AnimalCorpseEntity that keeps all inherited corpse behaviour and only narrows
 * the constructor's EntityType.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A lying-down horse. */
public class HorseCorpseEntity extends AnimalCorpseEntity {
    public HorseCorpseEntity(EntityType<HorseCorpseEntity> type, Level level) {
        super(type, level);
    }
}
