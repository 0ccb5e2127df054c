// Stand-in for Minecraft 1.20.1: Path, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** A path to a target: the stand-in moves in a straight line, so a path is its target and whether it gets there. */
public class Path {
    private final BlockPos target;
    private final boolean reached;

    /** A path that reaches its (unspecified) end. */
    public Path() {
        this(null, true);
    }

    public Path(BlockPos target, boolean reached) {
        this.target = target;
        this.reached = reached;
    }

    public BlockPos m_77406_() {
        return target;
    }

    /** canReach */
    public boolean m_77403_() {
        return reached;
    }
}
