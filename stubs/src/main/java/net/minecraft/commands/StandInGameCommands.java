// Stand-in for Minecraft 1.20.1: the game's own operator commands (time, tick, summon, kill, tp, give, setblock, fill, weather, place structure, data, op, deop), host-side (plain host behaviour, not the real code).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** The game's operator commands, few and plain, registered by {@link Commands}' constructor. Messages are the game's English text. */
final class StandInGameCommands {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ENTITY_TYPE =
            new DynamicCommandExceptionType(id -> "Can't find element '" + id + "' of type 'minecraft:entity_type'");
    private static final SimpleCommandExceptionType ERROR_SUMMON_FAILED = new SimpleCommandExceptionType("Unable to summon entity");
    private static final SimpleCommandExceptionType ERROR_SUMMON_POSITION = new SimpleCommandExceptionType("Invalid position for summon");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> "Unknown item '" + id + "'");
    private static final Dynamic2CommandExceptionType ERROR_TOO_MANY_ITEMS =
            new Dynamic2CommandExceptionType((max, item) -> "Can't give more than " + max + " of " + item);
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> "Unknown block type '" + id + "'");
    private static final Dynamic2CommandExceptionType ERROR_UNKNOWN_PROPERTY =
            new Dynamic2CommandExceptionType((block, name) -> "Block " + block + " does not have property '" + name + "'");
    private static final Dynamic2CommandExceptionType ERROR_NO_VALUE =
            new Dynamic2CommandExceptionType((name, block) -> "Expected value for property '" + name + "' on block " + block);
    private static final SimpleCommandExceptionType ERROR_UNCLOSED = new SimpleCommandExceptionType("Expected closing ] for block state properties");
    private static final DynamicCommandExceptionType ERROR_INVALID_STRUCTURE =
            new DynamicCommandExceptionType(id -> "There is no structure with type \"" + id + "\"");
    private static final SimpleCommandExceptionType ERROR_SETBLOCK_FAILED = new SimpleCommandExceptionType("Could not set the block");
    private static final Dynamic2CommandExceptionType ERROR_FILL_TOO_BIG = new Dynamic2CommandExceptionType(
            (max, count) -> "Too many blocks in the specified area (maximum " + max + ", specified " + count + ")");
    private static final SimpleCommandExceptionType ERROR_FILL_FAILED = new SimpleCommandExceptionType("No blocks were filled");
    private static final SimpleCommandExceptionType ERROR_ALREADY_OP =
            new SimpleCommandExceptionType("Nothing changed. The player already is an operator");
    private static final SimpleCommandExceptionType ERROR_NOT_OP = new SimpleCommandExceptionType("Nothing changed. The player is not an operator");
    private static final SimpleCommandExceptionType ERROR_INVALID_UNIT = new SimpleCommandExceptionType("Invalid unit");
    private static final Dynamic2CommandExceptionType ERROR_TICK_COUNT_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> "The tick count must not be less than " + min + ", found " + found);
    private static final Map<String, Integer> TIME_UNITS = Map.of("d", 24000, "s", 20, "t", 1, "", 1);
    private static final int FILL_LIMIT = 32768;
    /**
     * Fixed at 4 here; the game takes the level granted by /op from the server's
     * op-permission-level setting, which is 4 by default.
     */
    private static final int OP_LEVEL = 4;

    private StandInGameCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        registerTime(dispatcher);
        // Minecraft 1.20.1 has no /tick command; this one runs the server tick count times in a
        // row and returns the count.
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                        .executes(ctx -> tick(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))));
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ID)
                        .executes(ctx -> summon(ctx.getSource(), ctx.getArgument("entity", ResourceLocation.class),
                                ctx.getSource().getPosition(), null))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(ctx -> summon(ctx.getSource(), ctx.getArgument("entity", ResourceLocation.class),
                                        Vec3Argument.getVec3(ctx, "pos"), null))
                                .then(Commands.argument("nbt", COMPOUND)
                                        .executes(ctx -> summon(ctx.getSource(), ctx.getArgument("entity", ResourceLocation.class),
                                                Vec3Argument.getVec3(ctx, "pos"), ctx.getArgument("nbt", CompoundTag.class)))))));
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .executes(ctx -> kill(ctx.getSource(), List.of(ctx.getSource().getEntityOrException())))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(ctx -> kill(ctx.getSource(), EntityArgument.getEntities(ctx, "targets")))));
        registerTeleport(dispatcher);
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ITEM)
                                .executes(ctx -> give(ctx, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("block", BLOCK).executes(StandInGameCommands::setBlock))));
        dispatcher.register(Commands.literal("fill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("from", BlockPosArgument.blockPos())
                        .then(Commands.argument("to", BlockPosArgument.blockPos())
                                .then(Commands.argument("block", BLOCK).executes(StandInGameCommands::fill)))));
        dispatcher.register(Commands.literal("weather").requires(s -> s.hasPermission(2))
                .then(weather("clear", false, false)).then(weather("rain", true, false)).then(weather("thunder", true, true)));
        dispatcher.register(Commands.literal("data").requires(s -> s.hasPermission(2))
                .then(Commands.literal("get").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entity()).executes(StandInGameCommands::dataGetEntity)))));
        dispatcher.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> setOp(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), true))));
        dispatcher.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> setOp(ctx.getSource(), EntityArgument.getPlayers(ctx, "targets"), false))));
        dispatcher.register(Commands.literal("place").requires(s -> s.hasPermission(2))
                .then(Commands.literal("structure").then(Commands.argument("structure", ID)
                        .executes(ctx -> placeStructure(ctx.getSource(), ctx.getArgument("structure", ResourceLocation.class),
                                BlockPos.m_274561_(ctx.getSource().getPosition().f_82479_, ctx.getSource().getPosition().f_82480_,
                                        ctx.getSource().getPosition().f_82481_)))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> placeStructure(ctx.getSource(), ctx.getArgument("structure", ResourceLocation.class),
                                        BlockPosArgument.getLoadedBlockPos(ctx, "pos")))))));
    }

    private static void success(CommandSourceStack source, String text, boolean broadcastToOps) {
        source.sendSuccess(() -> Component.m_237113_(text), broadcastToOps);
    }

    private static String name(Entity entity) {
        return entity.m_5446_().getString();
    }

    // ---- argument types -----------------------------------------------------------------------

    private static final ArgumentType<ResourceLocation> ID = EntityArgument::readId;

    /** An entity's data in the text form of NBT, e.g. {VillagerData:{profession:"minecraft:farmer"},Age:-24000}. */
    private static final ArgumentType<CompoundTag> COMPOUND = reader -> new TagParser(reader).m_129373_();

    private static final ArgumentType<Item> ITEM = reader -> {
        int start = reader.getCursor();
        ResourceLocation id = EntityArgument.readId(reader);
        Item item = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
        if (item == null) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        return item;
    };

    /** A block with optional state properties, e.g. minecraft:oak_door[half=upper,facing=west]. */
    private static final ArgumentType<BlockState> BLOCK = reader -> {
        int start = reader.getCursor();
        ResourceLocation id = EntityArgument.readId(reader);
        Block block = ForgeRegistries.BLOCKS.containsKey(id) ? ForgeRegistries.BLOCKS.getValue(id) : null;
        if (block == null) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_BLOCK.createWithContext(reader, id);
        }
        BlockState state = block.m_49966_();
        // Block entity data in braces after the block or its properties is not parsed here, though
        // the game's block argument accepts it.
        if (!reader.canRead() || reader.peek() != '[') return state;
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int at = reader.getCursor();
            String name = reader.readUnquotedString();
            // A property named twice is accepted here, with the later value winning; the game's
            // block parser rejects a property set more than once.
            Property<?> property = state.properties().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
            if (property == null) {
                reader.setCursor(at);
                throw ERROR_UNKNOWN_PROPERTY.createWithContext(reader, id, name);
            }
            reader.skipWhitespace();
            if (!reader.canRead() || reader.read() != '=') throw ERROR_NO_VALUE.createWithContext(reader, name, id);
            reader.skipWhitespace();
            at = reader.getCursor();
            String value = reader.readUnquotedString();
            BlockState with = state.withValue(property, value);
            if (with == null) {
                reader.setCursor(at);
                throw new CommandSyntaxException("Block " + id + " does not accept '" + value + "' for " + name + " property",
                        reader.getString(), reader.getCursor());
            }
            state = with;
            reader.skipWhitespace();
            // Unlike the game, a missing comma is no error here: the loop goes on to read the next
            // name, so [half=upper facing=west] is accepted.
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            }
        }
        if (!reader.canRead()) throw ERROR_UNCLOSED.createWithContext(reader);
        reader.skip();
        return state;
    };

    /** A time such as 1000, 1000t, 5s or 0.5d, in ticks. */
    private static final ArgumentType<Integer> TIME = reader -> {
        float amount = reader.readFloat();
        String unit = reader.readUnquotedString();
        Integer factor = TIME_UNITS.get(unit);
        if (factor == null) {
            throw ERROR_INVALID_UNIT.createWithContext(reader);
        }
        int ticks = Math.round(amount * factor);
        if (ticks < 0) {
            throw ERROR_TICK_COUNT_TOO_LOW.create(ticks, 0);
        }
        return ticks;
    };

    // ---- /time --------------------------------------------------------------------------------

    private static void registerTime(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only set and query are offered; the game's /time also has an add branch.
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.literal("day").executes(ctx -> setTime(ctx.getSource(), 1000)))
                        .then(Commands.literal("noon").executes(ctx -> setTime(ctx.getSource(), 6000)))
                        .then(Commands.literal("night").executes(ctx -> setTime(ctx.getSource(), 13000)))
                        .then(Commands.literal("midnight").executes(ctx -> setTime(ctx.getSource(), 18000)))
                        .then(Commands.argument("time", TIME)
                                .executes(ctx -> setTime(ctx.getSource(), ctx.getArgument("time", Integer.class)))))
                .then(Commands.literal("query")
                        .then(Commands.literal("daytime")
                                .executes(ctx -> queryTime(ctx.getSource(), (int) (ctx.getSource().getLevel().m_46468_() % 24000L))))
                        .then(Commands.literal("gametime")
                                .executes(ctx -> queryTime(ctx.getSource(), (int) (ctx.getSource().getLevel().m_46467_() % Integer.MAX_VALUE))))
                        .then(Commands.literal("day")
                                .executes(ctx -> queryTime(ctx.getSource(), (int) (ctx.getSource().getLevel().m_46468_() / 24000L % Integer.MAX_VALUE))))));
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().m_129785_()) {
            level.m_8615_(time);
        }
        success(source, "Set the time to " + time, true);
        return (int) (source.getLevel().m_46468_() % 24000L);
    }

    private static int queryTime(CommandSourceStack source, int value) {
        success(source, "The time is " + value, false);
        return value;
    }

    // ---- /tick --------------------------------------------------------------------------------

    private static int tick(CommandSourceStack source, int count) {
        for (int i = 0; i < count; i++) {
            source.getServer().tickServer();
        }
        success(source, "Stepped " + count + " tick(s)", false);
        return count;
    }

    // ---- /weather -----------------------------------------------------------------------------

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> weather(String name, boolean rain, boolean thunder) {
        return Commands.literal(name).executes(ctx -> setWeather(ctx.getSource(), rain, thunder, -1))
                .then(Commands.argument("duration", TIME)
                        .executes(ctx -> setWeather(ctx.getSource(), rain, thunder, ctx.getArgument("duration", Integer.class))));
    }

    /** The weather of the overworld; it stays until set again (the stand-in has no weather cycle). */
    private static int setWeather(CommandSourceStack source, boolean rain, boolean thunder, int duration) {
        // With no duration, -1 is passed on as is; the game's command instead draws a random
        // length for the chosen weather and returns that.
        source.getServer().m_129783_().m_8606_(rain ? 0 : duration, rain ? duration : 0, rain, thunder);
        success(source, "Set the weather to " + (thunder ? "rain & thunder" : rain ? "rain" : "clear"), true);
        return duration;
    }

    // ---- /summon ------------------------------------------------------------------------------

    /**
     * Without data a new entity of the type is made and its spawn finalized (FinalizeSpawn); with
     * data, as the game's command, the entity and its Passengers are made from the data through
     * their own load, and nothing is finalized.
     */
    private static int summon(CommandSourceStack source, ResourceLocation id, Vec3 pos, CompoundTag nbt) throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        if (type == null) {
            throw ERROR_UNKNOWN_ENTITY_TYPE.create(id);
        }
        if (id.toString().equals("minecraft:player")) {
            throw ERROR_SUMMON_FAILED.create();
        }
        BlockPos blockPos = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The height limits here are the build height, -64 to 319; the game's summon checks only
        // its much wider spawnable bounds of plus or minus 20000000, so a summon at y 400 fails
        // here but not in the game.
        if (blockPos.m_123342_() < -64 || blockPos.m_123342_() > 319 || Math.abs(blockPos.m_123341_()) > 30000000
                || Math.abs(blockPos.m_123343_()) > 30000000) {
            throw ERROR_SUMMON_POSITION.create();
        }
        ServerLevel level = source.getLevel();
        List<Entity> made = new java.util.ArrayList<>();
        if (nbt == null) {
            Entity fresh = type.m_20615_(level);
            if (fresh != null) made.add(fresh);
        } else {
            CompoundTag tag = nbt.m_6426_();
            tag.m_128359_("id", id.toString());
            EntityType.m_20645_(tag, level, e -> {
                made.add(e);
                return e;
            });
        }
        if (made.isEmpty()) {
            throw ERROR_SUMMON_FAILED.create();
        }
        Entity entity = made.get(0);
        for (Entity e : made) e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
        if (nbt == null && entity instanceof Mob mob
                && !MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, level, MobSpawnType.COMMAND))) {
            mob.m_6518_(level, level.m_6436_(blockPos), MobSpawnType.COMMAND, null, null);
        }
        // Entities are added with no duplicate-UUID check; the game refuses a summon whose entity
        // or passenger UUID is already in the level.
        made.forEach(level::m_7967_);
        success(source, "Summoned new " + name(entity), true);
        return 1;
    }

    // ---- /kill --------------------------------------------------------------------------------

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity entity : targets) {
            entity.m_6074_();
        }
        success(source, targets.size() == 1 ? "Killed " + name(targets.iterator().next())
                : "Killed " + targets.size() + " entities", true);
        return targets.size();
    }

    // ---- /teleport, /tp -----------------------------------------------------------------------

    private static void registerTeleport(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> teleport = dispatcher.register(Commands.literal("teleport")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(ctx -> teleportToPos(ctx.getSource(), List.of(ctx.getSource().getEntityOrException()),
                                Vec3Argument.getVec3(ctx, "location"))))
                .then(Commands.argument("destination", EntityArgument.entity())
                        .executes(ctx -> teleportToEntity(ctx.getSource(), List.of(ctx.getSource().getEntityOrException()),
                                EntityArgument.getEntity(ctx, "destination"))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(ctx -> teleportToPos(ctx.getSource(), EntityArgument.getEntities(ctx, "targets"),
                                        Vec3Argument.getVec3(ctx, "location"))))
                        .then(Commands.argument("destination", EntityArgument.entity())
                                .executes(ctx -> teleportToEntity(ctx.getSource(), EntityArgument.getEntities(ctx, "targets"),
                                        EntityArgument.getEntity(ctx, "destination"))))));
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2)).redirect(teleport));
    }

    private static void teleport(Entity entity, ServerLevel level, double x, double y, double z) {
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(level, x, y, z, player.m_146908_(), player.m_146909_());
        } else {
            // A non-player entity only moves within its current level here, the level argument
            // unused; the game carries it into the destination's dimension.
            entity.m_7678_(x, y, z, entity.m_146908_(), entity.m_146909_());
        }
    }

    /**
     * No spawnable-bounds check is made here, unlike the game, which refuses such a position as
     * invalid for teleport.
     */
    private static int teleportToPos(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos) {
        for (Entity entity : targets) {
            teleport(entity, source.getLevel(), pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
        String where = format(pos.f_82479_) + ", " + format(pos.f_82480_) + ", " + format(pos.f_82481_);
        success(source, targets.size() == 1 ? "Teleported " + name(targets.iterator().next()) + " to " + where
                : "Teleported " + targets.size() + " entities to " + where, true);
        return targets.size();
    }

    private static int teleportToEntity(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination) {
        Vec3 pos = destination.position();
        for (Entity entity : targets) {
            teleport(entity, (ServerLevel) destination.level(), pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
        success(source, targets.size() == 1 ? "Teleported " + name(targets.iterator().next()) + " to " + name(destination)
                : "Teleported " + targets.size() + " entities to " + name(destination), true);
        return targets.size();
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%f", value);
    }

    // ---- /give --------------------------------------------------------------------------------

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        Item item = ctx.getArgument("item", Item.class);
        ItemStack sample = new ItemStack(item, 1);
        String itemName = "[" + sample.m_41786_().getString() + "]";
        int maxStack = sample.m_41741_();
        if (count > maxStack * 100) {
            throw ERROR_TOO_MANY_ITEMS.create(maxStack * 100, itemName);
        }
        for (ServerPlayer player : targets) {
            int left = count;
            while (left > 0) {
                int size = Math.min(maxStack, left);
                left -= size;
                ItemStack stack = new ItemStack(item, size);
                // Unlike the game, a stack that fits plays no pickup sound, and a leftover stack
                // is dropped without the game's cleared pickup delay and owner target.
                if (!player.m_150109_().m_36054_(stack) || !stack.m_41619_()) {
                    player.m_36176_(stack, false);
                }
            }
        }
        success(source, targets.size() == 1 ? "Gave " + count + " " + itemName + " to " + name(targets.iterator().next())
                : "Gave " + count + " " + itemName + " to " + targets.size() + " players", true);
        return targets.size();
    }

    // ---- /setblock, /fill ---------------------------------------------------------------------

    private static int setBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        BlockState state = ctx.getArgument("block", BlockState.class);
        ServerLevel level = ctx.getSource().getLevel();
        if (state.equals(level.m_8055_(pos))) {
            throw ERROR_SETBLOCK_FAILED.create();
        }
        // The new block triggers no neighbour update afterwards, and container contents are not
        // cleared first, both of which the game's /setblock does; its destroy and keep modes are
        // absent too.
        level.m_7731_(pos, state, 2);
        success(ctx.getSource(), "Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_(), true);
        return 1;
    }

    private static int fill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos from = BlockPosArgument.getLoadedBlockPos(ctx, "from");
        BlockPos to = BlockPosArgument.getLoadedBlockPos(ctx, "to");
        long volume = (long) (Math.abs(from.m_123341_() - to.m_123341_()) + 1)
                * (Math.abs(from.m_123342_() - to.m_123342_()) + 1) * (Math.abs(from.m_123343_() - to.m_123343_()) + 1);
        if (volume > FILL_LIMIT) {
            throw ERROR_FILL_TOO_BIG.create(FILL_LIMIT, volume);
        }
        BlockState state = ctx.getArgument("block", BlockState.class);
        ServerLevel level = ctx.getSource().getLevel();
        int count = 0;
        // The game's fill also offers hollow, outline, destroy, keep and replace modes and updates
        // neighbours once all blocks are placed; here each differing position is simply set.
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            if (!state.equals(level.m_8055_(pos))) {
                level.m_7731_(pos, state, 2);
                count++;
            }
        }
        if (count == 0) {
            throw ERROR_FILL_FAILED.create();
        }
        success(ctx.getSource(), "Successfully filled " + count + " block(s)", true);
        return count;
    }

    // ---- /place structure ----------------------------------------------------------------------

    /** Records the structure in the level (the stand-in builds nothing), so structure searches find it. */
    private static int placeStructure(CommandSourceStack source, ResourceLocation id, BlockPos pos) throws CommandSyntaxException {
        if (!id.m_135827_().equals("minecraft") || !ServerLevel.STRUCTURE_IDS.contains(id.m_135815_())) {
            throw ERROR_INVALID_STRUCTURE.create(id);
        }
        source.getLevel().placeStructure(id.m_135815_(), pos);
        success(source, "Generated structure \"" + id + "\" at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_(), true);
        return 1;
    }

    // ---- /data get entity ---------------------------------------------------------------------

    private static int dataGetEntity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(ctx, "target");
        CompoundTag tag = entity.m_20240_(new CompoundTag());
        success(ctx.getSource(), name(entity) + " has the following entity data: " + tag, false);
        return 1;
    }

    // ---- /op, /deop ---------------------------------------------------------------------------

    private static int setOp(CommandSourceStack source, Collection<ServerPlayer> targets, boolean op) throws CommandSyntaxException {
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (player.getPermissionLevel() > 0 != op) {
                player.setPermissionLevel(op ? OP_LEVEL : 0);
                changed++;
                success(source, op ? "Made " + player.getName().getString() + " a server operator"
                        : "Made " + player.getName().getString() + " no longer a server operator", true);
            }
        }
        if (changed == 0) {
            throw (op ? ERROR_ALREADY_OP : ERROR_NOT_OP).create();
        }
        return changed;
    }
}
