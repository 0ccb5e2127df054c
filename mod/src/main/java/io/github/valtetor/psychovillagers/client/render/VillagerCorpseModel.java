package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * The vanilla villager model for villager corpses, so the profession layer can dress them.
 */
public class VillagerCorpseModel extends VillagerModel<VillagerCorpseEntity> {

    public VillagerCorpseModel(ModelPart root) {
        super(root);
    }
}
