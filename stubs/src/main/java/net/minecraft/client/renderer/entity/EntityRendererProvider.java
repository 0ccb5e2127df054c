// Stand-in for Minecraft 1.20.1: EntityRendererProvider, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.StandInResourceManager;

@FunctionalInterface
public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /**
     * The game's Context also carries the entity dispatcher, item renderer and font; this stub
     * holds only models and resources.
     */
    class Context {
        private final EntityModelSet modelSet;
        private final StandInResourceManager resourceManager;

        public Context(EntityModelSet modelSet, StandInResourceManager resourceManager) {
            this.modelSet = modelSet;
            this.resourceManager = resourceManager;
        }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }

        /** getResourceManager */
        public StandInResourceManager m_174026_() {
            return resourceManager;
        }

        /** getModelSet */
        public EntityModelSet m_174027_() {
            return modelSet;
        }
    }
}
