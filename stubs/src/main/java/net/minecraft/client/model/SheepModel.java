// Stand-in for Minecraft 1.20.1: SheepModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class SheepModel<T extends net.minecraft.world.entity.animal.Sheep> extends QuadrupedModel<T> {
    public SheepModel(ModelPart root) {
        super(root);
    }
}
