// Stand-in for Minecraft 1.20.1: FireBlock, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** Fire: lit inside an empty obsidian frame in the overworld or the nether, it opens a portal (PortalSpawnEvent first). */
public class FireBlock extends Block {
    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        if (oldState.m_60713_(this) || level.f_46443_) return;
        if (level.m_46472_() != Level.f_46428_ && level.m_46472_() != Level.f_46429_) return;
        Optional<PortalShape> shape = PortalShape.m_77708_(level, pos, Direction.Axis.X);
        if (shape.isEmpty()) return;
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(level, pos, state, shape.get()))) {
            shape.get().m_77743_();
        }
    }
}
