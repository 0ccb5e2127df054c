// Stand-in for Minecraft 1.20.1: BlockEntityRendererProvider, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.blockentity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    /** create */
    BlockEntityRenderer<T> m_173570_(Context context);

    /** What a block entity renderer is made with (the mod's renderer takes nothing from it). */
    class Context {
    }
}
