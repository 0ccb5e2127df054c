/*
 * A rabbit corpse type with nothing of its own; all state and behaviour come from
 * AnimalCorpseEntity.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RabbitCorpseEntity extends AnimalCorpseEntity {
    public RabbitCorpseEntity(EntityType<RabbitCorpseEntity> entityType, Level level) {
        super(entityType, level);
    }
}
