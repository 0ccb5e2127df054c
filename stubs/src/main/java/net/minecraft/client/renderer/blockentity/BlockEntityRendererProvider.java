// Stand-in for Minecraft 1.20.1: BlockEntityRendererProvider, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    /** create */
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(EntityModelSet modelSet, Font font) {
            this.modelSet = modelSet;
            this.font = font;
        }

        /** getModelSet */
        public EntityModelSet m_173585_() {
            return modelSet;
        }

        /** getFont */
        public Font m_173586_() {
            return font;
        }
    }
}
