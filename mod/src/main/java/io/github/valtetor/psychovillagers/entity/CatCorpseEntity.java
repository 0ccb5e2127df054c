/*
 * Cat corpse entity type that adds nothing to AnimalCorpseEntity beyond a constructor forwarding
 * type and level.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CatCorpseEntity extends AnimalCorpseEntity {
    public CatCorpseEntity(EntityType<CatCorpseEntity> type, Level level) {
        super(type, level);
    }
}
