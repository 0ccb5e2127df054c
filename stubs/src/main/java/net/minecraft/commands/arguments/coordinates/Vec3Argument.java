// Stand-in for Minecraft 1.20.1: Vec3Argument, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<WorldCoordinates> {
    private final boolean centerCorrect;

    private Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3Argument vec3(boolean centerCorrect) {
        return new Vec3Argument(centerCorrect);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, WorldCoordinates.class).getPosition(context.getSource());
    }

    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException {
        // A leading ^ fails here instead of giving local coordinates as in the game.
        return WorldCoordinates.parseDouble(reader, centerCorrect);
    }
}
