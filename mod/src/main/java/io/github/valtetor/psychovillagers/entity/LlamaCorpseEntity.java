/*
 * Llama variant of AnimalCorpseEntity that keeps all inherited corpse behaviour and only narrows
 * the constructor's EntityType.
 */
package io.github.valtetor.psychovillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A lying-down llama. */
public class LlamaCorpseEntity extends AnimalCorpseEntity {
    public LlamaCorpseEntity(EntityType<LlamaCorpseEntity> type, Level level) {
        super(type, level);
    }
}
