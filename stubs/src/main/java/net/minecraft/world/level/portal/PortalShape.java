// Stand-in for Minecraft 1.20.1: PortalShape, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A nether portal frame: obsidian around an empty inside 2..21 wide and 3..21 high, standing on
 * one axis. Found from a position inside it, as the game does.
 */
public class PortalShape {
    private static final int MIN_WIDTH = 2;
    private static final int MAX_SIZE = 21;
    private static final int MIN_HEIGHT = 3;

    private final Level level;
    private final Direction rightDir;
    private BlockPos bottomLeft;
    private int width;
    private int height;
    private int portalBlocks;

    public PortalShape(Level level, BlockPos pos, Direction.Axis axis) {
        this.level = level;
        this.rightDir = axis == Direction.Axis.X ? Direction.WEST : Direction.SOUTH;
        this.bottomLeft = calculateBottomLeft(pos);
        if (bottomLeft != null) {
            width = calculateWidth();
            if (width > 0) height = calculateHeight();
        }
    }

    /** findEmptyPortalShape: a valid frame with no portal blocks yet, on the given axis or the other. */
    public static Optional<PortalShape> m_77708_(Level level, BlockPos pos, Direction.Axis axis) {
        PortalShape shape = new PortalShape(level, pos, axis);
        if (shape.m_77698_() && shape.portalBlocks == 0) return Optional.of(shape);
        Direction.Axis other = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        shape = new PortalShape(level, pos, other);
        return shape.m_77698_() && shape.portalBlocks == 0 ? Optional.of(shape) : Optional.empty();
    }

    private static boolean isEmpty(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50142_);
    }

    private boolean isFrame(BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50080_);
    }

    private BlockPos calculateBottomLeft(BlockPos pos) {
        int floor = Math.max(level.m_141937_(), pos.m_123342_() - MAX_SIZE);
        while (pos.m_123342_() > floor && isEmpty(level.m_8055_(pos.m_7495_()))) pos = pos.m_7495_();
        Direction left = rightDir.m_122424_();
        int distance = distanceUntilEdge(pos, left) - 1;
        return distance < 0 ? null : pos.m_5484_(left, distance);
    }

    /** Empty cells with a frame under them, from pos in a direction, until a frame block; 0 when open. */
    private int distanceUntilEdge(BlockPos pos, Direction dir) {
        for (int i = 0; i <= MAX_SIZE; i++) {
            BlockPos p = pos.m_5484_(dir, i);
            if (!isEmpty(level.m_8055_(p))) return isFrame(p) ? i : 0;
            if (!isFrame(p.m_7495_())) return 0;
        }
        return 0;
    }

    private int calculateWidth() {
        int w = distanceUntilEdge(bottomLeft, rightDir);
        return w >= MIN_WIDTH && w <= MAX_SIZE ? w : 0;
    }

    private int calculateHeight() {
        portalBlocks = 0;
        int h = 0;
        rows:
        for (; h < MAX_SIZE; h++) {
            BlockPos row = bottomLeft.m_6630_(h);
            if (!isFrame(row.m_5484_(rightDir, -1)) || !isFrame(row.m_5484_(rightDir, width))) break;
            for (int i = 0; i < width; i++) {
                BlockState state = level.m_8055_(row.m_5484_(rightDir, i));
                if (!isEmpty(state)) break rows;
                if (state.m_60713_(Blocks.f_50142_)) portalBlocks++;
            }
        }
        for (int i = 0; i < width; i++) {
            if (!isFrame(bottomLeft.m_6630_(h).m_5484_(rightDir, i))) return 0;
        }
        return h >= MIN_HEIGHT && h <= MAX_SIZE ? h : 0;
    }

    /** isValid: a closed frame of allowed size. */
    public boolean m_77698_() {
        return bottomLeft != null && width >= MIN_WIDTH && width <= MAX_SIZE && height >= MIN_HEIGHT && height <= MAX_SIZE;
    }

    /** isComplete: valid and filled with portal blocks. */
    public boolean m_77702_() {
        return m_77698_() && portalBlocks == width * height;
    }

    /** createPortalBlocks: fills the inside with nether portal blocks. */
    public void m_77743_() {
        for (int h = 0; h < height; h++) {
            for (int i = 0; i < width; i++) {
                level.m_7731_(bottomLeft.m_6630_(h).m_5484_(rightDir, i), Blocks.f_50142_.m_49966_(), 18);
            }
        }
    }
}
