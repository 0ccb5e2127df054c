// Stand-in for Minecraft 1.20.1: SheepFurModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class SheepFurModel<T extends net.minecraft.world.entity.animal.Sheep> extends QuadrupedModel<T> {
    public SheepFurModel(ModelPart root) {
        super(root);
    }
}
