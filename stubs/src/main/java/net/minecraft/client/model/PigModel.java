// Stand-in for Minecraft 1.20.1: PigModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class PigModel<T extends net.minecraft.world.entity.Entity> extends QuadrupedModel<T> {
    public PigModel(ModelPart root) {
        super(root);
    }
}
