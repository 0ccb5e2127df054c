// Stand-in for Minecraft 1.20.1: EntityModelSet, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /** bakeLayer: a fresh root part for the layer (its children are made as the model asks). */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        return new ModelPart("");
    }
}
