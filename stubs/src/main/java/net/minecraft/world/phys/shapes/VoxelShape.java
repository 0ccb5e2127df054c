// Stand-in for Minecraft 1.20.1: VoxelShape, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** A block's shape as a box inside the block's cube (0..1 on each axis), or empty. */
public class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(true);
    private static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    /** Host side: the full cube or no shape. */
    public static VoxelShape of(boolean full) {
        return full ? BLOCK : EMPTY;
    }

    public boolean m_83281_() {
        return empty;
    }

    /** Highest coordinate of the shape along an axis; negative infinity when empty. */
    public double m_83297_(Direction.Axis axis) {
        return empty ? Double.NEGATIVE_INFINITY : 1.0D;
    }
}
