/*
 * Donkey variant of AnimalCorpseEntity that inherits all corpse behaviour and only narrows its
 * constructor's EntityType.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A lying-down donkey. */
public class DonkeyCorpseEntity extends AnimalCorpseEntity {
    public DonkeyCorpseEntity(EntityType<DonkeyCorpseEntity> type, Level level) {
        super(type, level);
    }
}
