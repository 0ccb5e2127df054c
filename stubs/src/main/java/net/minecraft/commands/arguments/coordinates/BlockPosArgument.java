// Stand-in for Minecraft 1.20.1: BlockPosArgument, a block position (absolute or ~relative) (plain host behaviour, not the real code).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<WorldCoordinates> {
    private static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType("That position is out of this world!");

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, WorldCoordinates.class).getBlockPos(context.getSource());
    }

    /** The position, refused when outside the build height (-64 to 319). */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // The game also refuses positions in unloaded chunks and takes the height limits from the
        // level instead of fixed values.
        BlockPos pos = getBlockPos(context, name);
        if (pos.m_123342_() < -64 || pos.m_123342_() > 319) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException {
        // A leading ^ fails here, whereas the game parses it as local coordinates.
        return WorldCoordinates.parseInt(reader);
    }
}
