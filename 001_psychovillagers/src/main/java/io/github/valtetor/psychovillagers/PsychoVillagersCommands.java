/*
 * Registers the /psychovillagers command tree when the game fires its command registration event.
 * The set branch writes one boolean config option, saves the config spec to disk and echoes the
 * new value. The get branch prints all five options on one line to the sender. The trigger
 * paranoia branch schedules a paranoid event for a player. Every handler that changes something
 * returns 1, which Brigadier reports as the command's result.
 */
package io.github.valtetor.psychovillagers;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import io.github.valtetor.psychovillagers.common.PlayerDataUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "psycho_villagers")
public class PsychoVillagersCommands {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Every branch hangs under one root literal, so the requires check on the root gates set, get
     * and trigger alike. Sources below permission level 2 can neither see nor run any of them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each value is a fixed true or false literal rather than a boolean argument, so only
        // those two words are accepted after an option name.
        dispatcher.register(
                Commands.literal("psychovillagers")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.literal("coordinatedPsychos")
                                        .then(Commands.literal("true")
                                                .executes(ctx -> setCoordinatedPsychos(ctx, true)))
                                        .then(Commands.literal("false")
                                                .executes(ctx -> setCoordinatedPsychos(ctx, false))))
                                .then(Commands.literal("psychosAttackPlayers")
                                        .then(Commands.literal("true")
                                                .executes(ctx -> setPsychosAttackPlayers(ctx, true)))
                                        .then(Commands.literal("false")
                                                .executes(ctx -> setPsychosAttackPlayers(ctx, false))))
                                .then(Commands.literal("psychosAttackVillagers")
                                        .then(Commands.literal("true")
                                                .executes(ctx -> setPsychosAttackVillagers(ctx, true)))
                                        .then(Commands.literal("false")
                                                .executes(ctx -> setPsychosAttackVillagers(ctx, false))))
                                .then(Commands.literal("psychosAttackAnimals")
                                        .then(Commands.literal("true")
                                                .executes(ctx -> setPsychosAttackAnimals(ctx, true)))
                                        .then(Commands.literal("false")
                                                .executes(ctx -> setPsychosAttackAnimals(ctx, false))))
                                .then(Commands.literal("psychosAttackPsychos")
                                        .then(Commands.literal("true")
                                                .executes(ctx -> setPsychosAttackPsychos(ctx, true)))
                                        .then(Commands.literal("false")
                                                .executes(ctx -> setPsychosAttackPsychos(ctx, false)))))
                        .then(Commands.literal("get")
                                .executes(PsychoVillagersCommands::showValues))
                .then(Commands.literal("trigger")
                        .then(Commands.literal("paranoia").executes(ctx -> {
                            // Targets the first player in the overworld's player list, not the
                            // command sender. In multiplayer the affected player depends on list
                            // order, and players in other dimensions are never picked.
                            ServerPlayer player = ctx.getSource().getServer().overworld().players().stream().findFirst().orElse(null);
                            // With nobody in the overworld the command returns 0 and changes
                            // nothing.
                            if (player == null) return 0;
                            // Schedules the event 100 ticks past the current game time. At game
                            // time 6000 the stored time becomes 6100, about five seconds at the
                            // normal 20 ticks per second.
                            PlayerDataUtil.setNextParanoidEventTime(player, player.level().getGameTime() + 100L);
                            return 1;
                        }))));
    }

    /**
     * Writes the option, then saves the spec so the change is persisted to the config file.
     * Passing true to sendSuccess lets the feedback also reach other operators and the server log.
     * The four setters below follow the same three steps for their own option.
     */
    private static int setCoordinatedPsychos(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.COORDINATED_PSYCHOS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().sendSuccess(() -> Component.literal("coordinatedPsychos set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackPlayers(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_PLAYERS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().sendSuccess(() -> Component.literal("psychosAttackPlayers set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackVillagers(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_VILLAGERS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().sendSuccess(() -> Component.literal("psychosAttackVillagers set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackAnimals(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_ANIMALS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().sendSuccess(() -> Component.literal("psychosAttackAnimals set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackPsychos(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_PSYCHOS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().sendSuccess(() -> Component.literal("psychosAttackPsychos set to " + value), true);
        return 1;
    }

    /**
     * Reads all five options at call time and passes false to sendSuccess, so only the sender sees
     * the line and it is not broadcast.
     */
    private static int showValues(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal(
                "psychovillagers values: " +
                "coordinatedPsychos=" + CommonConfig.COORDINATED_PSYCHOS.get() + ", " +
                "psychosAttackPlayers=" + CommonConfig.PSYCHOS_ATTACK_PLAYERS.get() + ", " +
                "psychosAttackVillagers=" + CommonConfig.PSYCHOS_ATTACK_VILLAGERS.get() + ", " +
                "psychosAttackAnimals=" + CommonConfig.PSYCHOS_ATTACK_ANIMALS.get() + ", " +
                "psychosAttackPsychos=" + CommonConfig.PSYCHOS_ATTACK_PSYCHOS.get()
        ), false);
        return 1;
    }
}
