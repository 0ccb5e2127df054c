// Stand-in for Minecraft 1.20.1: ButtonBlock, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/** A button: a right-click presses it (powered) and clicks. */
public class ButtonBlock extends Block {
    public ButtonBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.f_61374_, BlockStateProperties.f_61448_);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(BlockStateProperties.f_61448_)) return InteractionResult.CONSUME;
        // No tick is scheduled to release the button, so it stays powered, unlike Minecraft, where
        // a pressed button pops back after a short delay.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, true), 3);
        level.m_5594_(player, pos, SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.stone_button.click_on")),
                SoundSource.BLOCKS, 0.3F, 0.6F);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
