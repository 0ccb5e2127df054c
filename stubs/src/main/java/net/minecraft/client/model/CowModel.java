// Stand-in for Minecraft 1.20.1: CowModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class CowModel<T extends net.minecraft.world.entity.Entity> extends QuadrupedModel<T> {
    public CowModel(ModelPart root) {
        super(root);
    }

    /** getHead */
    public ModelPart m_102450_() {
        return f_103492_;
    }
}
