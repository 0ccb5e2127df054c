/*
 * Builds the operator-only /psychovillagers command tree and registers /pv as a redirect to it, so
 * every subcommand works under either name. Each literal leads to a private static handler. The
 * handlers spawn psycho villagers at the caller, write and save the attack and coordination
 * settings, discard blood and corpse entities, report whether the nearest villager (or, in
 * roleplay mode, player) is a psycho, and make psychos near the caller hunt a chosen target. The
 * range constants are shared by the lookup and force handlers, and reply() decides whether an
 * answer goes to the caller or to every player.
 */
package io.github.valtetor.psychovillagers;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.github.valtetor.psychovillagers.common.CorpseUtil;
import io.github.valtetor.psychovillagers.common.DownedMobData;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthManager;
import io.github.valtetor.psychovillagers.server.BloodManager;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.server.PsychoLurkingGoal;
import io.github.valtetor.psychovillagers.server.SuspiciousNightActivityGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ModCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Kept separate from register() so the same tree-building code can be handed any
        // dispatcher.
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // register() returns the built root node, which is kept so the alias below can redirect to
        // it instead of duplicating the tree; permission level 2 limits every subcommand to
        // operators.
        LiteralCommandNode<CommandSourceStack> psychovillagers = dispatcher.register(
                Commands.literal("psychovillagers")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("spawn")
                                .executes(ctx -> spawnPsycho(ctx, null))
                                .then(Commands.literal("kidnapper").executes(ctx -> spawnPsycho(ctx, PsychoType.KIDNAPPER)))
                                .then(Commands.literal("mimic").executes(ctx -> spawnPsycho(ctx, PsychoType.MIMIC)))
                                .then(Commands.literal("normal").executes(ctx -> spawnPsycho(ctx, PsychoType.NORMAL)))
                        )
                        .then(Commands.literal("spawnBaby")
                                .executes(ctx -> spawnPsycho(ctx, null, true))
                                .then(Commands.literal("kidnapper").executes(ctx -> spawnPsycho(ctx, PsychoType.KIDNAPPER, true)))
                                .then(Commands.literal("mimic").executes(ctx -> spawnPsycho(ctx, PsychoType.MIMIC, true)))
                                .then(Commands.literal("normal").executes(ctx -> spawnPsycho(ctx, PsychoType.NORMAL, true)))
                        )
                        .then(Commands.literal("set")
                                .then(Commands.literal("coordinatedPsychos")
                                        .then(Commands.literal("true").executes(ctx -> setCoordinatedPsychos(ctx, true)))
                                        .then(Commands.literal("false").executes(ctx -> setCoordinatedPsychos(ctx, false))))
                                .then(Commands.literal("psychosAttackPlayers")
                                        .then(Commands.literal("true").executes(ctx -> setPsychosAttackPlayers(ctx, true)))
                                        .then(Commands.literal("false").executes(ctx -> setPsychosAttackPlayers(ctx, false))))
                                .then(Commands.literal("psychosAttackVillagers")
                                        .then(Commands.literal("true").executes(ctx -> setPsychosAttackVillagers(ctx, true)))
                                        .then(Commands.literal("false").executes(ctx -> setPsychosAttackVillagers(ctx, false))))
                                .then(Commands.literal("psychosAttackAnimals")
                                        .then(Commands.literal("true").executes(ctx -> setPsychosAttackAnimals(ctx, true)))
                                        .then(Commands.literal("false").executes(ctx -> setPsychosAttackAnimals(ctx, false))))
                                .then(Commands.literal("psychosAttackPsychos")
                                        .then(Commands.literal("true").executes(ctx -> setPsychosAttackPsychos(ctx, true)))
                                        .then(Commands.literal("false").executes(ctx -> setPsychosAttackPsychos(ctx, false)))))
                        .then(Commands.literal("debug").executes(ctx -> {
                                    // Returns 0 without changing anything while debug mode is off;
                                    // the debug subcommands below check the same flag before
                                    // running.
                                    if (!CommonConfig.IS_DEBUG) return 0;

                                    CommonConfig.IS_DEBUG = !CommonConfig.IS_DEBUG;
                                    boolean on = CommonConfig.IS_DEBUG;
                                    // The message key is chosen from the flag's value after it is
                                    // flipped.
                                    ctx.getSource().sendSuccess(() -> Component.translatable(on ? "commands.psycho_villagers.debug_on" : "commands.psycho_villagers.debug_off"), false);
                                    return 1;
                                })
                                .then(Commands.literal("runSusNightActivity")
                                        .executes(ctx -> {
                                            // Only runs while debug mode is on; otherwise the
                                            // command reports 0 and the goal is not triggered.
                                            if (!CommonConfig.IS_DEBUG) return 0;

                                            return SuspiciousNightActivityGoal.debugRun(ctx.getSource());
                                        }))
                                .then(Commands.literal("runLurking")
                                        .executes(ctx -> {
                                            if (!CommonConfig.IS_DEBUG) return 0;

                                            return PsychoLurkingGoal.debugRun(ctx.getSource());
                                        })))
                        .then(Commands.literal("get")
                                .executes(ModCommands::showValues))
                       .then(Commands.literal("clearBlood")
                                .executes(ModCommands::clearBlood))
                        .then(Commands.literal("clearCorpses")
                                .executes(ModCommands::clearCorpses))
                       .then(Commands.literal("trigger").then(Commands.literal("paranoia").executes(ctx -> {
                           // Any exception is printed and swallowed, and the command still returns
                           // 1.
                           try {
                               ServerPlayer player = ctx.getSource().getPlayer();
                               // Returns 0 when the command does not come from a player, for
                               // example from the console, because the paranoia timer is stored
                               // per player.
                               if (player == null) return 0;
                               // Schedules the next paranoid event 100 game ticks from now (5
                               // seconds at the normal 20 ticks per second).
                               PlayerDataUtil.setNextParanoidEventTime(player, player.level().getGameTime() + 100);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           return 1;
                       })))
                        .then(Commands.literal("ispsycho")
                                .executes(ModCommands::isPsychoNearest)
                                .then(Commands.argument("range", DoubleArgumentType.doubleArg(0.0D))
                                        .executes(ModCommands::isPsychoNearestWithRange))
                                .then(Commands.literal("nearest")
                                        .executes(ModCommands::isPsychoNearest)
                                        .then(Commands.argument("range", DoubleArgumentType.doubleArg(0.0D))
                                                .executes(ModCommands::isPsychoNearestWithRange)))
                                .then(Commands.literal("at")
                                        .then(Commands.argument("pos", Vec3Argument.vec3(false))
                                                .executes(ctx -> isPsychoAt(ctx, Vec3Argument.getVec3(ctx, "pos")))
                                                .then(Commands.argument("range", DoubleArgumentType.doubleArg(0.0D))
                                                        .executes(ctx -> isPsychoAtWithRange(ctx, Vec3Argument.getVec3(ctx, "pos")))))))
                        .then(Commands.literal("force")
                                .then(forceNode("stalking", false))
                                .then(forceNode("chase", true)))
                        .then(Commands.literal("labyrinth")
                                .then(Commands.literal("enter")
                                        .executes(ctx -> CommonConfig.IS_DEBUG ? LabyrinthManager.debugEnter(ctx.getSource()) : 0))
                                .then(Commands.literal("leave")
                                        .executes(ctx -> CommonConfig.IS_DEBUG ? LabyrinthManager.debugLeave(ctx.getSource()) : 0))
                                .then(Commands.literal("restoreInventory")
                                        .executes(ctx -> LabyrinthManager.restoreInventoryCommand(ctx.getSource()))))
        );

        // Short alias that forwards to the full command tree
        if (psychovillagers != null) {
            // The alias checks the same permission level on its own node, because a redirect only
            // forwards parsing to the target node.
            dispatcher.register(Commands.literal("pv")
                    .requires(source -> source.hasPermission(2))
                    .redirect(psychovillagers));
        }
    }

    private static int spawnPsycho(CommandContext<CommandSourceStack> ctx,
                                   @Nullable PsychoType type) throws CommandSyntaxException {
        // Shortcut used by the spawn subcommands for an adult villager.
        return spawnPsycho(ctx, type, false);
    }

    /**
     * A null type lets the psycho code choose the type with a fresh Random. The spawn fails with a
     * syntax exception when the source is not a player, because the player's position and rotation
     * are used.
     */
    private static int spawnPsycho(CommandContext<CommandSourceStack> ctx,
                                   @Nullable PsychoType type, boolean baby) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        ServerPlayer player = source.getPlayerOrException();

        var villager = new Villager(EntityType.VILLAGER, level);
        // The new villager takes the player's position and yaw/pitch, so it appears where the
        // caller stands, facing the same way.
        villager.moveTo(player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot());
        if (baby) {
            // A negative age makes a villager a baby; at -24000 it grows up after 24000 ticks, one
            // full in-game day.
            villager.setAge(-24000);
        }

        if (type != null) {
            PsychoDataUtil.setPsycho(villager, type);
        } else {
            PsychoDataUtil.setPsycho(villager, new Random());
        }

        // If the villager did not end up marked as a psycho, nothing is added to the world and the
        // command reports 0.
        if (!PsychoDataUtil.isPsycho(villager)) return 0;
        PsychoKillerGoal goal = new PsychoKillerGoal(villager);
        // The first murder is allowed only 200 ticks after spawning (10 seconds at 20 ticks per
        // second), so the killer does not strike the moment it appears.
        goal.setNextMurderAllowedAfterTick(level.getGameTime() + 200);
        // Added at goal priority 2 next to the villager's normal goals.
        villager.goalSelector.addGoal(2, goal);

        // The name is assigned before the entity is added to the level, so it exists from its
        // first tick.
        VillagerNaming.assignName(villager);
        level.addFreshEntity(villager);
        return 1;
    }

    private static int clearBlood(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        // The count of removed blood is passed to the translated message as its argument.
        int cleared = BloodManager.clearBlood(level);
        reply(source, Component.translatable("commands.psycho_villagers.cleared_blood", cleared));
        return 1;
    }

    private static int clearCorpses(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        // Corpses are collected in a first pass and discarded in a second, so the level's entity
        // iterable is not altered while it is being walked.
        List<Entity> corpses = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (CorpseUtil.isCorpse(entity)) {
                corpses.add(entity);
            }
        }
        for (Entity corpse : corpses) {
            corpse.discard();
        }
        // The number of discarded corpses fills the message argument; zero corpses still reports
        // success.
        reply(source, Component.translatable("commands.psycho_villagers.cleared_corpses", corpses.size()));
        return 1;
    }

    private static int isPsychoNearest(CommandContext<CommandSourceStack> ctx) {
        // Without a range argument the search centres on the command source's position and uses a
        // 64-block radius.
        return reportNearestPsycho(ctx.getSource(), ctx.getSource().getPosition(), DEFAULT_NEAREST_RANGE);
    }

    private static int isPsychoNearestWithRange(CommandContext<CommandSourceStack> ctx) {
        return reportNearestPsycho(ctx.getSource(), ctx.getSource().getPosition(),
                getRange(ctx));
    }

    private static int isPsychoAt(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        // A lookup at an explicit position uses a tighter 8-block default radius.
        return reportNearestPsycho(ctx.getSource(), pos, DEFAULT_AT_RANGE);
    }

    private static int isPsychoAtWithRange(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        return reportNearestPsycho(ctx.getSource(), pos, getRange(ctx));
    }

    private static double getRange(CommandContext<CommandSourceStack> ctx) {
        // Brigadier has already rejected negative values, because the argument is declared with a
        // minimum of 0.
        return DoubleArgumentType.getDouble(ctx, "range");
    }

    /**
     * Default search half-width for ispsycho and ispsycho nearest.
     */
    private static final double DEFAULT_NEAREST_RANGE = 64.0;
    /**
     * Default search half-width for ispsycho at <pos>.
     */
    private static final double DEFAULT_AT_RANGE = 8.0;
    /**
     * Radius around the command source within which psychos are forced to hunt.
     */
    private static final double FORCE_PSYCHO_RADIUS = 64.0;
    /**
     * Horizontal search radius around each psycho when it picks a nearby target.
     */
    private static final double FORCE_TARGET_RADIUS = 32.0;
    /**
     * Vertical half-height of the target search box; the targets must also pass the 32-block
     * distance check.
     */
    private static final double FORCE_TARGET_VERTICAL = 8.0;

    /**
     * Searches an axis-aligned cube with half-width radius around pos, picks the entity with the
     * smallest squared distance, and sends its name and psycho status to the command source. For
     * example, radius 8 at (0, 64, 0) scans x and z from -8 to 8 and y from 56 to 72; a villager
     * in a corner about 13.9 blocks away can still be picked, because there is no spherical check.
     */
    private static int reportNearestPsycho(CommandSourceStack source, Vec3 pos, double radius) {
        Level level = source.getLevel();
        AABB box = new AABB(
                pos.x - radius, pos.y - radius, pos.z - radius,
                pos.x + radius, pos.y + radius, pos.z + radius
        );

        LivingEntity nearest = null;
        boolean nearestPsycho = false;
        String nearestName = null;
        // Starting at MAX_VALUE ensures the first candidate found always becomes the current
        // nearest.
        double bestDistance = Double.MAX_VALUE;

        for (var villager : level.getEntitiesOfClass(Villager.class, box)) {
            double distance = villager.distanceToSqr(pos);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = villager;
                nearestName = VillagerData.getName(villager);
                nearestPsycho = PsychoDataUtil.isPsycho(villager);
            }
        }

        // In roleplay mode players compete with villagers for nearest. A player replaces the
        // villager only when strictly closer, so on a tie the villager is reported.
        if (CommonConfig.ROLEPLAY.get()) {
            for (Player player : level.getEntitiesOfClass(Player.class, box)) {
                double distance = player.distanceToSqr(pos);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = player;
                    nearestName = player.getName().getString();
                    // For a player, being a psycho means carrying a murder weapon anywhere in the
                    // inventory.
                    nearestPsycho = MurderWeapon.hasMurderWeaponInInventory(player);
                }
            }
        }

        if (nearest == null) {
            // The empty-result message depends on whether players were also searched.
            reply(source, Component.translatable(CommonConfig.ROLEPLAY.get() ? "commands.psycho_villagers.no_target" : "commands.psycho_villagers.no_villager"));
            return 0;
        }

        reply(source, Component.translatable(nearestPsycho ? "commands.psycho_villagers.is_psycho"
                : "commands.psycho_villagers.is_not_psycho", nearestName));
        return 1;
    }

    /**
     * Commands from a non-player source, such as the console or a command block, broadcast the
     * answer to every online player as a system message. A player caller gets a success message
     * that is not relayed to other operators.
     */
    private static void reply(CommandSourceStack source, Component message) {
        if (source.getPlayer() == null) {
            source.getServer().getPlayerList().broadcastSystemMessage(message, false);
        } else {
            source.sendSuccess(() -> message, false);
        }
    }

    /**
     * Picks a uniformly random player from the whole server, who may be in another dimension than
     * the source. Returns 0 when nobody is online, because there is nothing to hunt.
     */
    private static int forcePsychos(CommandContext<CommandSourceStack> ctx, boolean chase) {
        CommandSourceStack source = ctx.getSource();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        if (players.isEmpty()) return 0;

        ServerPlayer target = players.get(source.getLevel().getRandom().nextInt(players.size()));
        // The psychos still come from around the command source, not around the chosen target.
        return forcePsychos(source, target, chase);
    }

    private static int forcePsychosForPlayer(CommandContext<CommandSourceStack> ctx, boolean chase) throws CommandSyntaxException {
        // The player argument is resolved by Brigadier's entity selector, which throws a syntax
        // exception if it matches no player.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        return forcePsychos(ctx.getSource(), target, chase);
    }

    private static int forcePsychos(CommandSourceStack source, ServerPlayer target, boolean chase) {
        ServerLevel level = source.getLevel();
        Vec3 pos = source.getPosition();
        // The cube query is followed by a spherical test against the squared radius, 64 * 64 =
        // 4096, so psychos in the cube's corners are skipped.
        double radiusSqr = FORCE_PSYCHO_RADIUS * FORCE_PSYCHO_RADIUS;
        AABB box = new AABB(
                pos.x - FORCE_PSYCHO_RADIUS, pos.y - FORCE_PSYCHO_RADIUS, pos.z - FORCE_PSYCHO_RADIUS,
                pos.x + FORCE_PSYCHO_RADIUS, pos.y + FORCE_PSYCHO_RADIUS, pos.z + FORCE_PSYCHO_RADIUS
        );

        for (var villager : level.getEntitiesOfClass(Villager.class, box)) {
            if (!PsychoDataUtil.isPsycho(villager)) continue;
            if (villager.distanceToSqr(pos) > radiusSqr) continue;
            // Every psycho in range is sent after the same target. The command returns 1 even when
            // no psycho was found.
            PsychoKillerGoal.forcePsychoHunt(villager, target, chase);
        }

        return 1;
    }

    /**
     * Builds a subtree for one force variant: the bare literal targets a random online player, a
     * player argument targets that player, and each mode literal (random or nearest) finds a
     * separate target for each psycho. A mode without a type literal defaults to players.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> forceNode(String name, boolean chase) {
        var node = Commands.literal(name)
                .executes(ctx -> forcePsychos(ctx, chase))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> forcePsychosForPlayer(ctx, chase)));

        for (ForceTargetMode mode : ForceTargetMode.values()) {
            var modeNode = Commands.literal(mode.id)
                    .executes(ctx -> forceNearbyPsychos(ctx, chase, mode, ForceTargetType.PLAYERS));
            for (ForceTargetType type : ForceTargetType.values()) {
                modeNode.then(Commands.literal(type.id)
                        .executes(ctx -> forceNearbyPsychos(ctx, chase, mode, type)));
            }
            node.then(modeNode);
        }

        return node;
    }

    /**
     * Unlike the player variants, each psycho in range picks its own target around itself. The
     * return value is the number of psychos given a target, so the command reports 0 when none
     * found one.
     */
    private static int forceNearbyPsychos(CommandContext<CommandSourceStack> ctx, boolean chase,
                                          ForceTargetMode mode, ForceTargetType type) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        Vec3 pos = source.getPosition();
        double radiusSqr = FORCE_PSYCHO_RADIUS * FORCE_PSYCHO_RADIUS;
        AABB box = new AABB(
                pos.x - FORCE_PSYCHO_RADIUS, pos.y - FORCE_PSYCHO_RADIUS, pos.z - FORCE_PSYCHO_RADIUS,
                pos.x + FORCE_PSYCHO_RADIUS, pos.y + FORCE_PSYCHO_RADIUS, pos.z + FORCE_PSYCHO_RADIUS
        );

        int count = 0;
        for (var villager : level.getEntitiesOfClass(Villager.class, box)) {
            if (!PsychoDataUtil.isPsycho(villager)) continue;
            if (villager.distanceToSqr(pos) > radiusSqr) continue;

            LivingEntity target = findNearbyTarget(villager, type, mode);
            if (target == null) continue;

            PsychoKillerGoal.forcePsychoHunt(villager, target, chase);
            count++;
        }

        return count;
    }

    private static @Nullable LivingEntity findNearbyTarget(Villager psycho, ForceTargetType type, ForceTargetMode mode) {
        // The box reaches 32 blocks horizontally and 8 vertically beyond the psycho's own bounding
        // box; the squared-distance filter below then trims horizontal corners to a 32-block
        // sphere, 1024 squared.
        AABB area = psycho.getBoundingBox().inflate(FORCE_TARGET_RADIUS, FORCE_TARGET_VERTICAL, FORCE_TARGET_RADIUS);
        // The switch must cover every ForceTargetType, so a new type needs a branch here.
        List<? extends LivingEntity> found = switch (type) {
            case PLAYERS -> psycho.level().getEntitiesOfClass(ServerPlayer.class, area, ModCommands::isValidPlayerTarget);
            case VILLAGERS -> psycho.level().getEntitiesOfClass(Villager.class, area, ModCommands::isValidVillagerTarget);
            case ANIMALS -> psycho.level().getEntitiesOfClass(Animal.class, area, ModCommands::isValidAnimalTarget);
        };

        List<LivingEntity> targets = new ArrayList<>();
        double maxDistanceSqr = FORCE_TARGET_RADIUS * FORCE_TARGET_RADIUS;
        for (LivingEntity candidate : found) {
            // Excludes the psycho itself, which a villager search would otherwise return, along
            // with removed or dead entities.
            if (candidate == psycho || candidate.isRemoved() || !candidate.isAlive()) continue;
            if (psycho.distanceToSqr(candidate) > maxDistanceSqr) continue;
            targets.add(candidate);
        }

        if (targets.isEmpty()) return null;
        // RANDOM picks uniformly from all valid candidates using the psycho's own random source.
        if (mode == ForceTargetMode.RANDOM) {
            return targets.get(psycho.getRandom().nextInt(targets.size()));
        }

        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        // NEAREST keeps the first candidate with the smallest squared distance, so ties go to the
        // entity listed earlier.
        for (LivingEntity candidate : targets) {
            double distance = psycho.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }

        return nearest;
    }

    /**
     * Players in creative or spectator mode, or flagged invulnerable, are never chosen.
     */
    private static boolean isValidPlayerTarget(ServerPlayer player) {
        return !player.isCreative() && !player.isSpectator() && !player.isInvulnerable();
    }

    /**
     * Skips other psychos, headless villagers and invulnerable villagers, so psychos are not
     * forced onto each other or onto villagers in those states.
     */
    private static boolean isValidVillagerTarget(Villager villager) {
        return !PsychoDataUtil.isPsycho(villager) && !(villager instanceof HeadlessVillagerEntity) && !villager.isInvulnerable();
    }

    private static boolean isValidAnimalTarget(Animal animal) {
        // Cats, animal corpses, downed animals and invulnerable animals are all left out of the
        // target pool.
        return !(animal instanceof Cat) && !(animal instanceof IAnimalCorpse) && !DownedMobData.isDowned(animal) && !animal.isInvulnerable();
    }

    /**
     * How a target is picked when several are valid; id is the literal typed after the force
     * variant.
     */
    private enum ForceTargetMode {
        RANDOM("random"),
        NEAREST("nearest");

        /**
         * Literal used as the subcommand name, so changing it changes the command syntax.
         */
        private final String id;

        ForceTargetMode(String id) {
            this.id = id;
        }
    }

    /**
     * Which kind of entity a psycho is forced onto; id is the literal after the mode.
     */
    private enum ForceTargetType {
        PLAYERS("players"),
        VILLAGERS("villagers"),
        ANIMALS("animals");

        private final String id;

        ForceTargetType(String id) {
            this.id = id;
        }
    }

    /**
     * Writes the value to the user config and saves it to disk at once, so it persists across
     * restarts. Passing true to sendSuccess also informs other operators of the change.
     */
    private static int setCoordinatedPsychos(CommandContext<CommandSourceStack> ctx, boolean v) {
        CommonConfig.setUserConfigValue(CommonConfig.COORDINATED_PSYCHOS, v);
        CommonConfig.saveUserConfig();
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.psycho_villagers.set_value", "coordinatedPsychos", v), true);
        return 1;
    }

    private static int setPsychosAttackPlayers(CommandContext<CommandSourceStack> ctx, boolean v) {
        CommonConfig.setUserConfigValue(CommonConfig.PSYCHOS_ATTACK_PLAYERS, v);
        CommonConfig.saveUserConfig();
        // Same write, save and notify sequence as the other setters; the key string in the message
        // only labels the setting.
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.psycho_villagers.set_value", "psychosAttackPlayers",  v), true);
        return 1;
    }

    private static int setPsychosAttackVillagers(CommandContext<CommandSourceStack> ctx, boolean v) {
        // The value goes to the attack-villagers setting and is persisted immediately.
        CommonConfig.setUserConfigValue(CommonConfig.PSYCHOS_ATTACK_VILLAGERS, v);
        CommonConfig.saveUserConfig();
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.psycho_villagers.set_value", "psychosAttackVillagers", v), true);
        return 1;
    }

    private static int setPsychosAttackAnimals(CommandContext<CommandSourceStack> ctx, boolean v) {
        // The value goes to the attack-animals setting and is persisted immediately.
        CommonConfig.setUserConfigValue(CommonConfig.PSYCHOS_ATTACK_ANIMALS, v);
        CommonConfig.saveUserConfig();
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.psycho_villagers.set_value", "psychosAttackAnimals", v), true);
        return 1;
    }

    private static int setPsychosAttackPsychos(CommandContext<CommandSourceStack> ctx, boolean v) {
        // The value goes to the attack-psychos setting and is persisted immediately.
        CommonConfig.setUserConfigValue(CommonConfig.PSYCHOS_ATTACK_PSYCHOS, v);
        CommonConfig.saveUserConfig();
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.psycho_villagers.set_value", "psychosAttackPsychos", v), true);
        return 1;
    }

    private static int showValues(CommandContext<CommandSourceStack> ctx) {
        // The order of the five values must match the placeholders in the translated values
        // message. The reply is sent only to the caller.
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.psycho_villagers.values",
                CommonConfig.COORDINATED_PSYCHOS.get(),
                CommonConfig.PSYCHOS_ATTACK_PLAYERS.get(),
                CommonConfig.PSYCHOS_ATTACK_VILLAGERS.get(),
                CommonConfig.PSYCHOS_ATTACK_ANIMALS.get(),
                CommonConfig.PSYCHOS_ATTACK_PSYCHOS.get()), false);
        return 1;
    }
}
