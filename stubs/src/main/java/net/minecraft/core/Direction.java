// Stand-in for Minecraft 1.20.1: Direction, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public enum Direction {
    DOWN(0, -1, 0, -1, Axis.Y),
    UP(0, 1, 0, -1, Axis.Y),
    NORTH(0, 0, -1, 2, Axis.Z),
    SOUTH(0, 0, 1, 0, Axis.Z),
    WEST(-1, 0, 0, 1, Axis.X),
    EAST(1, 0, 0, 3, Axis.X);

    private final int stepX, stepY, stepZ, data2d;
    private final Axis axis;

    Direction(int sx, int sy, int sz, int data2d, Axis axis) {
        this.stepX = sx;
        this.stepY = sy;
        this.stepZ = sz;
        this.data2d = data2d;
        this.axis = axis;
    }

    /** getStepX */
    public int m_122429_() {
        return stepX;
    }

    /** getStepY */
    public int m_122430_() {
        return stepY;
    }

    /** getStepZ */
    public int m_122431_() {
        return stepZ;
    }

    /** getNormal */
    public Vec3i m_122436_() {
        return new Vec3i(stepX, stepY, stepZ);
    }

    /** getAxis */
    public Axis m_122434_() {
        return axis;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** getClockWise (around Y) */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise (around Y) */
    public Direction m_122428_() {
        return m_122427_().m_122424_();
    }

    /** get2DDataValue: S=0, W=1, N=2, E=3 */
    public int m_122416_() {
        return data2d;
    }

    /** from2DDataValue */
    public static Direction m_122407_(int v) {
        return switch (Math.floorMod(v, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /** toYRot */
    public float m_122435_() {
        return (data2d & 3) * 90.0F;
    }

    /** fromYRot */
    public static Direction m_122364_(double yRot) {
        return m_122407_(Mth.m_14107_(yRot / 90.0 + 0.5) & 3);
    }

    /** getRandom */
    public static Direction m_235672_(RandomSource random) {
        return values()[random.m_188503_(values().length)];
    }

    /** getName / getSerializedName */
    public String m_122433_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String m_7912_() {
        return m_122433_();
    }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal */
        public boolean m_122479_() {
            return this != Y;
        }

        /** isVertical */
        public boolean m_122478_() {
            return this == Y;
        }

        /** choose */
        public int m_7863_(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double m_6150_(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = Arrays.asList(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }

        /** stream */
        public Stream<Direction> m_122557_() {
            return faces.stream();
        }

        /** getRandomDirection */
        public Direction m_235690_(RandomSource random) {
            return faces.get(random.m_188503_(faces.size()));
        }

        /** test */
        public boolean test(Direction d) {
            return d != null && faces.contains(d);
        }
    }
}
