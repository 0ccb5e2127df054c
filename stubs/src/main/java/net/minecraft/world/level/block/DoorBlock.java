// Stand-in for Minecraft 1.20.1: DoorBlock, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A two-high door: a right-click on a wooden door opens or closes both halves. */
public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.f_61394_;
    public static final BooleanProperty f_52729_ = BlockStateProperties.f_61448_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    private final boolean wooden;

    public DoorBlock(BlockBehaviour.Properties properties, boolean wooden) {
        super(properties, f_52726_, f_52727_, f_52728_, f_52729_, f_52730_);
        this.wooden = wooden;
    }

    /** Whether the block at pos is a door that hands can open. */
    public static boolean m_52745_(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60734_() instanceof DoorBlock door && door.wooden;
    }

    public boolean m_52815_(BlockState state) {
        return state.m_61143_(f_52727_);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!wooden) return InteractionResult.PASS;
        // Unlike the game's use, the stub sends no BLOCK_OPEN or BLOCK_CLOSE game event, here or
        // in setOpen.
        m_153165_(player, level, state, pos, !state.m_61143_(f_52727_));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Opens or closes the door (both halves) and plays the door sound. */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(other);
        // The stub sets the other half itself, while the game's setOpen sets only the given half
        // and the other follows through a shape update.
        if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
        // The game takes these sounds from the door's block set type, so some hand-openable doors
        // have their own; the stub has only wooden and iron.
        String sound = (wooden ? "block.wooden_door." : "block.iron_door.") + (open ? "open" : "close");
        // The pitch is fixed at 1.0 here, while the game picks a random pitch between 0.9 and 1.0.
        level.m_5594_(entity instanceof Player p ? p : null, pos,
                SoundEvent.m_262824_(new ResourceLocation("minecraft", sound)), SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
