/*
 * Builds the admin command tree for psycho villagers on the server's Brigadier dispatcher and
 * mirrors it under a short alias. Subcommands spawn a psycho villager at the caller, set five
 * CommonConfig booleans and save them, print those values, toggle a debug flag, clear blood
 * splatters through BloodManager, schedule a paranoia event for the caller, and report whether the
 * villager nearest a point is a psycho. Villager lookups funnel through reportNearestPsycho, and
 * the lookup and blood messages go through reply, which picks where to send text by whether the
 * source has a player. Handlers return 1 when they act, and several return 0 when they bail out
 * early.
 */
package io.github.valtetor.psychovillagers;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.server.BloodManager;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import java.util.List;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the default Forge event bus, so onRegisterCommands runs each time
 * RegisterCommandsEvent fires and the whole tree is rebuilt on that dispatcher.
 */
@Mod.EventBusSubscriber
public class ModCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * dispatcher.register returns the finished root node, which is kept so the alias below can
     * redirect to it; the requires predicate on the root gates every subcommand beneath it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> psychovillagers = dispatcher.register(
                Commands.m_82127_("psychovillagers")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("spawn")
                                .executes(ctx -> {
                                    // Copies the caller's position and both rotation values onto a
                                    // fresh villager, marks it psycho, gives it a killer goal and
                                    // a name, and only then adds it to the level, so it enters the
                                    // world already configured.
                                    var source = ctx.getSource();
                                    ServerLevel level = source.m_81372_();
                                    ServerPlayer player = source.m_81375_();

                                    Villager villager = new Villager(EntityType.f_20492_, level);
                                    villager.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
                                    PsychoDataUtil.setPsycho(villager, new Random());
                                    PsychoKillerGoal goal = new PsychoKillerGoal(villager);
                                    // Delays the first murder by 200 ticks from now; at game time
                                    // 1000 the goal may act from tick 1200 on.
                                    goal.setNextMurderAllowedAfterTick(level.m_46467_() + 200L);
                                    // The goal is added to the villager's f_21345_ field with 2 as
                                    // the first argument.
                                    villager.f_21345_.m_25352_(2, goal);
                                    VillagerNaming.assignName(villager);
                                    level.m_7967_(villager);

                                    return 1;
                                }))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82127_("coordinatedPsychos")
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> setCoordinatedPsychos(ctx, true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> setCoordinatedPsychos(ctx, false))))
                                .then(Commands.m_82127_("psychosAttackPlayers")
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> setPsychosAttackPlayers(ctx, true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> setPsychosAttackPlayers(ctx, false))))
                                .then(Commands.m_82127_("psychosAttackVillagers")
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> setPsychosAttackVillagers(ctx, true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> setPsychosAttackVillagers(ctx, false))))
                                .then(Commands.m_82127_("psychosAttackAnimals")
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> setPsychosAttackAnimals(ctx, true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> setPsychosAttackAnimals(ctx, false))))
                                .then(Commands.m_82127_("psychosAttackPsychos")
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> setPsychosAttackPsychos(ctx, true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> setPsychosAttackPsychos(ctx, false)))))
                        .then(Commands.m_82127_("debug")
                                .executes(ctx -> {
                                    // Without CommonConfig.DEBUG the command sends no message and
                                    // returns 0.
                                    if (!CommonConfig.DEBUG) return 0;
                                    CommonConfig.DEBUG_NO_KILLER_GOAL = !CommonConfig.DEBUG_NO_KILLER_GOAL;
                                    // The new value is copied into a local so the message lambda
                                    // can capture it; "Debug: On" means DEBUG_NO_KILLER_GOAL is
                                    // now true.
                                    boolean on = CommonConfig.DEBUG_NO_KILLER_GOAL;
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(on ? "Debug: On" : "Debug: Off"), false);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("get")
                                .executes(ModCommands::showValues))
                        .then(Commands.m_82127_("clearBlood")
                                .executes(ModCommands::clearBlood))
                        .then(Commands.m_82127_("trigger")
                                .then(Commands.m_82127_("paranoia")
                                        .executes(ctx -> {
                                            try {
                                                // A source with no player gets 0; otherwise the next
                                                // paranoid event is set 100 ticks after the current
                                                // game time of the player's level, so tick 5000
                                                // gives 5100.
                                                ServerPlayer player = ctx.getSource().m_230896_();
                                                if (player == null) return 0;
                                                PlayerDataUtil.setNextParanoidEventTime(player,
                                                        player.m_9236_().m_46467_() + 100L);
                                            } catch (Exception e) {
                                                // Any exception is printed and swallowed, and the
                                                // command still returns 1.
                                                e.printStackTrace();
                                            }
                                            return 1;

                                        })))
                        .then(Commands.m_82127_("ispsycho")
                                .executes(ModCommands::isPsychoNearest)
                                .then(Commands.m_82127_("nearest")
                                        .executes(ModCommands::isPsychoNearest))
                                .then(Commands.m_82127_("at")
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                                                .executes(ctx -> isPsychoAt(ctx, Vec3Argument.m_120844_(ctx, "pos"))))))
        );

        // Short alias for the main command.
        if (psychovillagers != null) {
            // "pv" redirects to the root node, so "pv spawn" runs exactly like "psychovillagers
            // spawn"; the requirement predicate is repeated because the alias node carries its own
            // check.
            dispatcher.register(Commands.m_82127_("pv")
                    .requires(source -> source.m_6761_(2))
                    .redirect(psychovillagers));
        }
    }

    /**
     * Clears blood in the source's level and echoes the count BloodManager returns; the result is
     * 1 even when that count is 0.
     */
    private static int clearBlood(CommandContext<CommandSourceStack> ctx) {
        var source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        int cleared = BloodManager.clearBlood(level);
        reply(source, Component.m_237113_("Cleared " + cleared + " blood splatters."));
        return 1;
    }

    /**
     * Serves both bare "ispsycho" and "ispsycho nearest", searching 64 around the position the
     * source reports through m_81371_.
     */
    private static int isPsychoNearest(CommandContext<CommandSourceStack> ctx) {
        return reportNearestPsycho(ctx.getSource(), ctx.getSource().m_81371_(), 64.0);
    }

    /**
     * "ispsycho at <pos>" searches only 8 around the given point, so it singles out a villager at
     * a chosen spot.
     */
    private static int isPsychoAt(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        return reportNearestPsycho(ctx.getSource(), pos, 8.0);
    }

    /**
     * Fetches villagers inside an axis-aligned cube from pos minus radius to pos plus radius on
     * every axis, so radius 8 gives a box 16 wide, and villagers near its corners, farther than
     * radius in a straight line, still count as candidates. The closest by m_20238_ is reported by
     * name with its psycho status.
     */
    private static int reportNearestPsycho(CommandSourceStack source, Vec3 pos, double radius) {
        Level level = source.m_81372_();
        List<Villager> villagers = level.m_45976_(Villager.class,
                new AABB(pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
                        pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius));

        Villager nearest = null;
        double bestDistance = Double.MAX_VALUE;
        // Starting from Double.MAX_VALUE lets the first villager always win; the strict less-than
        // keeps the earliest of equally distant villagers.
        for (Villager villager : villagers) {
            double distance = villager.m_20238_(pos);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = villager;
            }
        }

        // An empty query sends a notice and returns 0.
        if (nearest == null) {
            reply(source, Component.m_237113_("No villager found nearby."));
            return 0;
        }

        Villager target = nearest;
        boolean psycho = PsychoDataUtil.isPsycho(target);
        reply(source, Component.m_237113_(VillagerData.getName(target) + (psycho ? " is a psycho." : " is not a psycho.")));
        return 1;
    }

    /**
     * When m_230896_ gives null (no player behind the source) the message goes out through
     * m_81377_().m_6846_().m_240416_; otherwise it uses the source's own m_288197_ call.
     */
    private static void reply(CommandSourceStack source, Component message) {
        if (source.m_230896_() == null) {
            source.m_81377_().m_6846_().m_240416_(message, false);
        } else {
            source.m_288197_(() -> message, false);
        }
    }

    /**
     * Sets the config entry, then calls SPEC.save() so the change is written to the config file
     * rather than held only in memory. The four setters below follow the same set, save and notify
     * steps for their own entry, and all pass true as the second feedback argument, where get and
     * debug pass false.
     */
    private static int setCoordinatedPsychos(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.COORDINATED_PSYCHOS.set(value);
        CommonConfig.SPEC.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_("coordinatedPsychos set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackPlayers(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_PLAYERS.set(value);
        CommonConfig.SPEC.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackPlayers set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackVillagers(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_VILLAGERS.set(value);
        CommonConfig.SPEC.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackVillagers set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackAnimals(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_ANIMALS.set(value);
        CommonConfig.SPEC.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackAnimals set to " + value), true);
        return 1;
    }

    private static int setPsychosAttackPsychos(CommandContext<CommandSourceStack> ctx, boolean value) {
        CommonConfig.PSYCHOS_ATTACK_PSYCHOS.set(value);
        CommonConfig.SPEC.save();

        ctx.getSource().m_288197_(() -> Component.m_237113_("psychosAttackPsychos set to " + value), true);
        return 1;
    }

    /**
     * The five values are read when the message lambda runs and joined into one line, e.g.
     * "psychovillagers values: coordinatedPsychos=true, psychosAttackPlayers=false, ..." in the
     * order written here.
     */
    private static int showValues(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(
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
