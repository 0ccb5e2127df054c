// Stand-in for Minecraft 1.20.1: EntitySelector, a parsed target selector (player name, UUID, @p @a @r @s @e[...]) (plain host behaviour, not the real code).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Options supported: type=[!]id, limit=N, sort=nearest|furthest|random|arbitrary, distance=range, name=[!]name. */
public class EntitySelector {
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType("Invalid name or UUID");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> "Unknown selector type '" + type + "'");
    private static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType("Missing selector type");
    private static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = new SimpleCommandExceptionType("Selector not allowed");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> "Unknown option '" + option + "'");
    private static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE =
            new DynamicCommandExceptionType(option -> "Expected value for option '" + option + "'");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS = new SimpleCommandExceptionType("Expected end of options");
    private static final DynamicCommandExceptionType ERROR_INVALID_TYPE =
            new DynamicCommandExceptionType(type -> "Invalid or unknown entity type '" + type + "'");
    private static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL = new SimpleCommandExceptionType("Limit must be at least 1");
    private static final DynamicCommandExceptionType ERROR_SORT_UNKNOWN =
            new DynamicCommandExceptionType(sort -> "Invalid or unknown sort type '" + sort + "'");
    private static final SimpleCommandExceptionType ERROR_DISTANCE_NEGATIVE = new SimpleCommandExceptionType("Distance cannot be negative");
    private static final SimpleCommandExceptionType ERROR_RANGE_EMPTY = new SimpleCommandExceptionType("Expected value or range of values");
    private static final Random RANDOM = new Random();

    private enum Order { NEAREST, FURTHEST, RANDOM, ARBITRARY }

    private int maxResults = 1;
    private boolean includesEntities;
    private boolean currentEntity;
    private boolean aliveOnly;
    private boolean usesSelector;
    private String playerName;
    private UUID uuid;
    private Order order = Order.ARBITRARY;
    private EntityType<?> type;
    private final List<EntityType<?>> excludedTypes = new ArrayList<>();
    private String name;
    private boolean nameInverse;
    private Double minDistance;
    private Double maxDistance;

    private EntitySelector() {
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return currentEntity;
    }

    // ---- parsing -------------------------------------------------------------------------------

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelector();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            selector.parseSelector(reader);
        } else {
            selector.parseNameOrUuid(reader);
        }
        return selector;
    }

    private void parseNameOrUuid(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readString();
        try {
            uuid = UUID.fromString(text);
            includesEntities = true;
        } catch (IllegalArgumentException e) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            playerName = text;
        }
        maxResults = 1;
    }

    private void parseSelector(StringReader reader) throws CommandSyntaxException {
        usesSelector = true;
        if (!reader.canRead()) {
            throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        }
        int start = reader.getCursor();
        char c = reader.read();
        switch (c) {
            case 'p' -> { maxResults = 1; order = Order.NEAREST; }
            case 'a' -> maxResults = Integer.MAX_VALUE;
            case 'r' -> { maxResults = 1; order = Order.RANDOM; }
            case 's' -> { maxResults = 1; includesEntities = true; currentEntity = true; }
            case 'e' -> { maxResults = Integer.MAX_VALUE; includesEntities = true; aliveOnly = true; }
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + c);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions(reader);
        }
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String option = reader.readString();
            // Only these five options are accepted here, so options the game's selector also
            // takes, such as x, tag, team, scores, gamemode or nbt, fail with the unknown-option
            // error.
            if (!List.of("type", "limit", "sort", "distance", "name").contains(option)) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
            }
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, option);
            }
            reader.skip();
            reader.skipWhitespace();
            switch (option) {
                case "type" -> parseType(reader);
                case "limit" -> {
                    int valueStart = reader.getCursor();
                    int limit = reader.readInt();
                    if (limit < 1) {
                        reader.setCursor(valueStart);
                        throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                    }
                    // A second limit or sort simply overwrites the first in this stub, and both
                    // are taken after @s as well, whereas the game rejects each of these cases as
                    // an option that is not applicable.
                    maxResults = limit;
                }
                case "sort" -> {
                    int valueStart = reader.getCursor();
                    String sort = reader.readUnquotedString();
                    order = switch (sort) {
                        case "nearest" -> Order.NEAREST;
                        case "furthest" -> Order.FURTHEST;
                        case "random" -> Order.RANDOM;
                        case "arbitrary" -> Order.ARBITRARY;
                        default -> {
                            reader.setCursor(valueStart);
                            throw ERROR_SORT_UNKNOWN.createWithContext(reader, sort);
                        }
                    };
                }
                case "distance" -> parseDistance(reader);
                default -> {
                    nameInverse = readInverse(reader);
                    // Only the last name is kept, so name=!a,name=!b excludes just b here, while
                    // the game applies every inverted name it is given.
                    name = reader.readString();
                }
            }
            reader.skipWhitespace();
            if (reader.canRead()) {
                if (reader.peek() == ',') {
                    reader.skip();
                } else if (reader.peek() != ']') {
                    throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
                }
            }
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        }
        reader.skip();
    }

    private static boolean readInverse(StringReader reader) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void parseType(StringReader reader) throws CommandSyntaxException {
        boolean inverse = readInverse(reader);
        int start = reader.getCursor();
        ResourceLocation id = EntityArgument.readId(reader);
        EntityType<?> found = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        if (found == null) {
            reader.setCursor(start);
            throw ERROR_INVALID_TYPE.createWithContext(reader, id.toString());
        }
        if (inverse) {
            excludedTypes.add(found);
        } else {
            type = found;
            includesEntities = id.toString().equals("minecraft:player") ? false : includesEntities;
        }
    }

    /** A distance such as 5, ..5, 2.. or 2..5. */
    private void parseDistance(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Double min = readRangeNumber(reader);
        Double max = min;
        if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
            reader.skip();
            reader.skip();
            max = readRangeNumber(reader);
        }
        if (min == null && max == null) {
            reader.setCursor(start);
            throw ERROR_RANGE_EMPTY.createWithContext(reader);
        }
        if (min != null && min < 0 || max != null && max < 0) {
            reader.setCursor(start);
            throw ERROR_DISTANCE_NEGATIVE.createWithContext(reader);
        }
        // A range whose lower end is above its upper end, such as 5..2, is stored here and then
        // matches nothing, whereas the game's range parser rejects it as swapped.
        minDistance = min;
        maxDistance = max;
    }

    private static Double readRangeNumber(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())
                && !(reader.peek() == '.' && reader.canRead(2) && reader.peek(1) == '.')) {
            reader.skip();
        }
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.READER_INVALID_DOUBLE.createWithContext(reader, number);
        }
    }

    // ---- finding -------------------------------------------------------------------------------

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(2)) {
            throw ERROR_SELECTORS_NOT_ALLOWED.create();
        }
    }

    private boolean isWorldLimited() {
        return minDistance != null || maxDistance != null;
    }

    private boolean matches(Entity entity, Vec3 origin) {
        if (aliveOnly && !entity.isAlive()) {
            return false;
        }
        if (type != null && entity.m_6095_() != type || excludedTypes.contains(entity.m_6095_())) {
            return false;
        }
        if (name != null && entity.getName().getString().equals(name) == nameInverse) {
            return false;
        }
        if (isWorldLimited()) {
            double distanceSqr = entity.distanceToSqr(origin);
            if (minDistance != null && distanceSqr < minDistance * minDistance) {
                return false;
            }
            if (maxDistance != null && distanceSqr > maxDistance * maxDistance) {
                return false;
            }
        }
        return true;
    }

    private <T extends Entity> List<T> sortAndLimit(Vec3 origin, List<T> found) {
        switch (order) {
            case NEAREST -> found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
            case FURTHEST -> found.sort(Comparator.<T>comparingDouble(e -> e.distanceToSqr(origin)).reversed());
            case RANDOM -> Collections.shuffle(found, RANDOM);
            default -> { }
        }
        return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (!includesEntities) {
            return findPlayers(source);
        }
        Vec3 origin = source.getPosition();
        List<Entity> found = new ArrayList<>();
        if (currentEntity) {
            Entity self = source.getEntity();
            if (self != null && matches(self, origin)) {
                found.add(self);
            }
            return found;
        }
        Set<Entity> candidates = new LinkedHashSet<>();
        if (isWorldLimited()) {
            source.getLevel().getAllEntities().forEach(candidates::add);
        } else {
            for (ServerLevel level : source.getServer().m_129785_()) {
                level.getAllEntities().forEach(candidates::add);
            }
        }
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (!isWorldLimited() || player.level() == source.getLevel()) {
                candidates.add(player);
            }
        }
        for (Entity entity : candidates) {
            if (uuid != null ? entity.m_20148_().equals(uuid) : matches(entity, origin)) {
                found.add(entity);
            }
        }
        return sortAndLimit(origin, found);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        Vec3 origin = source.getPosition();
        List<ServerPlayer> found = new ArrayList<>();
        if (currentEntity) {
            if (source.getEntity() instanceof ServerPlayer self && matches(self, origin)) {
                found.add(self);
            }
            return found;
        }
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (playerName != null) {
                if (player.getName().getString().equalsIgnoreCase(playerName)) {
                    found.add(player);
                }
            } else if (uuid != null) {
                if (player.m_20148_().equals(uuid)) {
                    found.add(player);
                }
            } else if ((!isWorldLimited() || player.level() == source.getLevel()) && matches(player, origin)) {
                found.add(player);
            }
        }
        return sortAndLimit(origin, found);
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) {
            throw EntityArgument.NO_ENTITIES_FOUND.create();
        }
        if (found.size() > 1) {
            throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        }
        return found.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return found.get(0);
    }
}
