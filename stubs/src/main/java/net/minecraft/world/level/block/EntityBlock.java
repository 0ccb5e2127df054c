// Stand-in for Minecraft 1.20.1: EntityBlock, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity; the level makes it with newBlockEntity when placed. */
public interface EntityBlock {
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
