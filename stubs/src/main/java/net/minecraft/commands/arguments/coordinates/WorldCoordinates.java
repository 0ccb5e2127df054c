// Stand-in for Minecraft 1.20.1: WorldCoordinates, three absolute or ~relative coordinates (plain host behaviour, not the real code).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Local (^) coordinates are not supported. */
public class WorldCoordinates {
    /**
     * Error messages here are fixed English text, whereas the game builds these errors from
     * translation keys shown in each player's language.
     */
    private static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType("Incomplete (expected 3 coordinates)");
    private static final SimpleCommandExceptionType ERROR_MIXED_TYPE =
            new SimpleCommandExceptionType("Cannot mix world & local coordinates (everything must either use ^ or not)");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE = new SimpleCommandExceptionType("Expected a coordinate");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_INT = new SimpleCommandExceptionType("Expected a block position");

    private final double[] values = new double[3];
    private final boolean[] relative = new boolean[3];

    /** x y z as doubles; with centerCorrect a whole absolute x or z gets +0.5 (the block's middle). */
    public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        return parse(reader, false, centerCorrect);
    }

    /** x y z as whole block coordinates (~ offsets may still be fractional). */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        return parse(reader, true, false);
    }

    private static WorldCoordinates parse(StringReader reader, boolean ints, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinates result = new WorldCoordinates();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            result.read(reader, i, ints, centerCorrect && i != 1);
        }
        return result;
    }

    private void read(StringReader reader, int axis, boolean ints, boolean centerCorrect) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            throw ERROR_MIXED_TYPE.createWithContext(reader);
        }
        if (!reader.canRead()) {
            throw (ints ? ERROR_EXPECTED_INT : ERROR_EXPECTED_DOUBLE).createWithContext(reader);
        }
        if (reader.peek() == '~') {
            reader.skip();
            relative[axis] = true;
            values[axis] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            return;
        }
        if (ints) {
            values[axis] = reader.readInt();
            return;
        }
        int numberStart = reader.getCursor();
        double value = reader.readDouble();
        if (centerCorrect && !reader.getString().substring(numberStart, reader.getCursor()).contains(".")) {
            value += 0.5;
        }
        values[axis] = value;
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(relative[0] ? origin.f_82479_ + values[0] : values[0],
                relative[1] ? origin.f_82480_ + values[1] : values[1],
                relative[2] ? origin.f_82481_ + values[2] : values[2]);
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 pos = getPosition(source);
        return BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }
}
