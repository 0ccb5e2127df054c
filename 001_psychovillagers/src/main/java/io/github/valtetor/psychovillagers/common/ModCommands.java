/*
 * Builds one operator-gated command tree under "psychovillagers" and registers it with Brigadier
 * when Forge fires the command registration event. Its branches spawn a villager marked as a
 * serial killer with a delayed murder goal, toggle or report five boolean settings, set a debug
 * flag, schedule a paranoia event for the caller, and switch a purge preset on or off. Every
 * branch except spawn and trigger paranoia reads or writes the static CommonConfig values, so
 * changes made by one command show up at once in get. The five setters store a value, save the
 * spec, then send the caller a confirmation message.
 */
package io.github.valtetor.psychovillagers.common;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ModCommands {
    /**
     * Forge calls this on each command registration event and hands over that event's dispatcher,
     * which is why register takes the dispatcher as a parameter.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Every executes lambda returns a Brigadier result count: 1 means the command ran and 0 means
     * it did nothing. The requires check on the root applies to every subcommand beneath it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("psychovillagers")
                        .requires(source -> source.m_6761_(2)) // OP level 2
                        // /psychovillagers spawn
                        .then(Commands.m_82127_("spawn")
                                .executes(ctx -> {
                                    // The villager is created in the same level the command source
                                    // is in, so it appears in the caller's dimension.
                                    CommandSourceStack source = ctx.getSource();
                                    ServerLevel level = source.m_81372_();
                                    ServerPlayer player = source.m_81375_();

                                    // 1) Spawn vanilla Villager at player
                                    Villager villager = new Villager(EntityType.f_20492_, level);
                                    // This placement must happen before the entity is added to the
                                    // level at the end of this lambda.
                                    villager.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());

                                    // 2) Mark as serial killer
                                    villager.getPersistentData().m_128379_("serial_killer", true);

                                    // 3) Enable murder shortly after spawning
                                    PsychoKillerGoal goal = new PsychoKillerGoal(villager);
                                    // The threshold is an absolute tick, not a delay, so the
                                    // current tick count is added first: at tick 5000 the goal may
                                    // not kill until tick 5200.
                                    goal.setNextMurderAllowedAfterTick(level.m_46467_() + 200); // can kill after 200 ticks
                                    // The goal is registered only after its murder threshold is
                                    // set, so no unset threshold is ever stored with it.
                                    villager.f_21345_.m_25352_(2, goal);

                                    VillagerNaming.assignName(villager);

                                    // 4) Spawn in world
                                    level.m_7967_(villager);

                                    // The spawn branch reports success every time; no step in it
                                    // returns a failure count.
                                    return 1;
                                })
                        )
                        // /psychovillagers set <property> <value>
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82127_("coordinatedPsychos")
                                        .then(Commands.m_82127_("true").executes(ctx -> setCoordinatedPsychos(ctx, true)))
                                        .then(Commands.m_82127_("false").executes(ctx -> setCoordinatedPsychos(ctx, false)))
                                )
                                .then(Commands.m_82127_("psychosAttackPlayers")
                                        .then(Commands.m_82127_("true").executes(ctx -> setPsychosAttackPlayers(ctx, true)))
                                        .then(Commands.m_82127_("false").executes(ctx -> setPsychosAttackPlayers(ctx, false)))
                                )
                                .then(Commands.m_82127_("psychosAttackVillagers")
                                        .then(Commands.m_82127_("true").executes(ctx -> setPsychosAttackVillagers(ctx, true)))
                                        .then(Commands.m_82127_("false").executes(ctx -> setPsychosAttackVillagers(ctx, false)))
                                )
                                .then(Commands.m_82127_("psychosAttackAnimals")
                                        .then(Commands.m_82127_("true").executes(ctx -> setPsychosAttackAnimals(ctx, true)))
                                        .then(Commands.m_82127_("false").executes(ctx -> setPsychosAttackAnimals(ctx, false)))
                                )
                                .then(Commands.m_82127_("psychosAttackPsychos")
                                        .then(Commands.m_82127_("true").executes(ctx -> setPsychosAttackPsychos(ctx, true)))
                                        .then(Commands.m_82127_("false").executes(ctx -> setPsychosAttackPsychos(ctx, false)))
                                )
                        )
                        .then(Commands.m_82127_("debug").executes(ctx -> {
                            // Without DEBUG enabled the command returns 0 and changes nothing.
                            if (!CommonConfig.DEBUG) return 0;
                            // No command sets this flag back to false, so it stays on until the
                            // config is changed some other way.
                            CommonConfig.DEBUG_NO_KILLER_GOAL = true;
                            return 1;
                        }))
                        // /psychovillagers get
                        .then(Commands.m_82127_("get")
                                .executes(ModCommands::showValues)
                        )
                        .then(Commands.m_82127_("trigger")
                                .then(Commands.m_82127_("paranoia")
                                        .executes(ctx -> {
                                            // Any exception is only printed to the stack trace,
                                            // and the command still returns 1.
                                            try {
                                                ServerPlayer player = ctx.getSource().m_230896_();
                                                // Returning 0 here means no event is scheduled when
                                                // no player is available from the source.
                                                if (player == null) return 0;

                                                // Set next paranoid event to 100 ticks from now
                                                PlayerDataUtil.setNextParanoidEventTime(player, player.m_9236_().m_46467_() + 100L);

                                                return 1;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("purgemode")
                                .executes(ctx -> {
                                    try {
                                        // The current PURGE value decides the direction, so
                                        // running purgemode twice in a row returns the config to
                                        // its defaults.
                                        if (CommonConfig.PURGE.get()) {
                                            // Already enabled, so disable: reset to defaults
                                            CommonConfig.resetToDefault();
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Purge mode disabled. All config values reset to defaults."), true);
                                        } else {
                                            // Enable: apply purge mode
                                            CommonConfig.applyPurgeMode();
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Purge mode enabled. All config values set for purge."), true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return 1;
                                })
                        )
        );
    }

    // Helper methods to reduce duplication
    private static int setCoordinatedPsychos(CommandContext<CommandSourceStack> ctx, boolean value) {
        // The value is set before SPEC.save(), so the saved config holds the new value; saving
        // first would write the old one.
        CommonConfig.COORDINATED_PSYCHOS.set(value);
        CommonConfig.SPEC.save();
        // The message is built from the value that was passed in, not read back from the config.
        ctx.getSource().m_288197_(() -> Component.m_237113_("coordinatedPsychos set to " + value), true);
        return 1;
    }

    /**
     * Same order as setCoordinatedPsychos: store, save, then confirm.
     */
    private static int setPsychosAttackPlayers(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_PLAYERS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackPlayers set to " + value), true);
        return 1;
    }

    /**
     * Same order as the other setters; only the config entry and the message text differ.
     */
    private static int setPsychosAttackVillagers(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_VILLAGERS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackVillagers set to " + value), true);
        return 1;
    }

    /**
     * Same order as the other setters; only the config entry and the message text differ.
     */
    private static int setPsychosAttackAnimals(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_ANIMALS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackAnimals set to " + value), true);
        return 1;
    }

    /**
     * Same order as the other setters; only the config entry and the message text differ.
     */
    private static int setPsychosAttackPsychos(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_PSYCHOS.set(value);
        CommonConfig.SPEC.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackPsychos set to " + value), true);
        return 1;
    }

    /**
     * Reads all five settings at the moment it runs, so results from earlier set or purgemode
     * commands appear here right away. DEBUG, DEBUG_NO_KILLER_GOAL and PURGE are not included in
     * the output.
     */
    private static int showValues(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "psychovillagers values: " +
                        "coordinatedPsychos=" + CommonConfig.COORDINATED_PSYCHOS.get() +
                        ", psychosAttackPlayers=" + CommonConfig.PSYCHOS_ATTACK_PLAYERS.get() +
                        ", psychosAttackVillagers=" + CommonConfig.PSYCHOS_ATTACK_VILLAGERS.get() +
                        ", psychosAttackAnimals=" + CommonConfig.PSYCHOS_ATTACK_ANIMALS.get() +
                        ", psychosAttackPsychos=" + CommonConfig.PSYCHOS_ATTACK_PSYCHOS.get()
        ), false);
        return 1;
    }
}
