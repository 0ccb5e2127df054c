// Stand-in for Minecraft 1.20.1: EndPortalFrameBlock, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class EndPortalFrameBlock extends Block {
    public static final BooleanProperty f_53043_ = BlockStateProperties.f_61429_;

    public EndPortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.f_61374_, f_53043_);
    }
}
