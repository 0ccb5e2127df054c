// Stand-in for Minecraft 1.20.1: MinecraftServer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.StandInNetwork;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * The stand-in server: its levels (the overworld and one per data/<ns>/dimension/<name>.json on the
 * class path), players, operator list, commands and queued tasks; ticks only when asked.
 */
public class MinecraftServer {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");

    private final Path runDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
    }

    // ---- life cycle (host side) ----

    /**
     * Makes the levels (posting LevelEvent.Load), creates the commands (posting
     * RegisterCommandsEvent), reads back what the last stop saved of each level
     * (runDir/world/<dimension>/level.dat: times, blocks, block entities, entities) and posts
     * ServerStartedEvent. SavedData is read from runDir/world/<dimension>/data when the mod first
     * asks for it.
     */
    public void start() {
        addLevel(Level.f_46428_);
        for (ResourceLocation id : findDimensions()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            addLevel(key);
            applyDimensionFiles(levels.get(key), id);
        }
        for (ServerLevel level : levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        running = true;
        StandInNetwork.setServer(this);
        for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
            CompoundTag saved = read(levelFolder(e.getKey()).resolve("level.dat"));
            if (saved != null) e.getValue().loadLevel(saved);
        }
        List<String> names = new ArrayList<>();
        for (ResourceKey<Level> key : levels.keySet()) names.add(key.m_135782_().toString());
        System.out.println("[server] started with levels " + String.join(", ", names));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    private void addLevel(ResourceKey<Level> key) {
        if (levels.containsKey(key)) return;
        levels.put(key, new ServerLevel(this, key, levelFolder(key).resolve("data").toFile()));
    }

    /** runDir/world/<dimension>: the level's folder (its SavedData in data/, the rest in level.dat). */
    private Path levelFolder(ResourceKey<Level> key) {
        ResourceLocation id = key.m_135782_();
        String folder = id.m_135827_().equals("minecraft") ? id.m_135815_() : id.m_135827_() + "_" + id.m_135815_();
        return runDir.resolve("world").resolve(folder.replace('/', '_'));
    }

    /** runDir/world/playerdata/<uuid>.dat: a player's saved data. */
    private Path playerFile(UUID uuid) {
        return runDir.resolve("world").resolve("playerdata").resolve(uuid + ".dat");
    }

    /** A compressed NBT file, or null when there is none. */
    private static CompoundTag read(Path file) {
        if (!Files.exists(file)) return null;
        try {
            return NbtIo.readCompressed(file.toFile());
        } catch (IOException e) {
            System.out.println("[server] could not read " + file + ": " + e);
            return null;
        }
    }

    private static void write(CompoundTag tag, Path file) {
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file.toFile());
        } catch (IOException e) {
            System.out.println("[server] could not write " + file + ": " + e);
        }
    }

    /** The dimension ids that data/<ns>/dimension/<name>.json files on the class path define. */
    private static Collection<ResourceLocation> findDimensions() {
        TreeSet<String> found = new TreeSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = MinecraftServer.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path dataDir = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(dataDir)) {
                        files.forEach(f -> match("data/" + dataDir.relativize(f).toString().replace(File.separatorChar, '/'), found));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) match(e.nextElement().getName(), found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            System.out.println("[server] could not scan for dimensions: " + e);
        }
        List<ResourceLocation> out = new ArrayList<>();
        for (String s : found) out.add(new ResourceLocation(s));
        return out;
    }

    /**
     * Reads data/<ns>/dimension/<name>.json and its dimension type: min_y, height and has_skylight,
     * and a minecraft:flat generator's layers (no layers: a void).
     */
    private static void applyDimensionFiles(ServerLevel level, ResourceLocation id) {
        JsonObject dimension = readJson("data/" + id.m_135827_() + "/dimension/" + id.m_135815_() + ".json");
        if (dimension == null) return;
        int minY = Level.MIN_Y;
        int height = Level.MAX_Y - Level.MIN_Y;
        boolean skylight = true;
        if (dimension.has("type") && dimension.get("type").isJsonPrimitive()) {
            ResourceLocation typeId = new ResourceLocation(dimension.get("type").getAsString());
            JsonObject type = readJson("data/" + typeId.m_135827_() + "/dimension_type/" + typeId.m_135815_() + ".json");
            if (type != null) {
                if (type.has("min_y")) minY = type.get("min_y").getAsInt();
                if (type.has("height")) height = type.get("height").getAsInt();
                if (type.has("has_skylight")) skylight = type.get("has_skylight").getAsBoolean();
            }
        }
        List<BlockState> layers = null;
        JsonObject generator = dimension.getAsJsonObject("generator");
        // Only a flat generator is read here. For any other type, such as Minecraft's noise
        // generators, the layers stay null instead of becoming generated terrain.
        if (generator != null && "minecraft:flat".equals(generator.get("type").getAsString())) {
            layers = new ArrayList<>();
            JsonObject settings = generator.getAsJsonObject("settings");
            JsonArray list = settings == null ? null : settings.getAsJsonArray("layers");
            if (list != null) {
                for (JsonElement e : list) {
                    JsonObject layer = e.getAsJsonObject();
                    Block block = Blocks.all().getOrDefault(layer.get("block").getAsString(), Blocks.f_50016_);
                    for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(block.m_49966_());
                }
            }
        }
        level.setTerrain(minY, height, skylight, layers);
    }

    private static JsonObject readJson(String resource) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = MinecraftServer.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            System.out.println("[server] could not read " + resource + ": " + e);
            return null;
        }
    }

    private static void match(String path, TreeSet<String> found) {
        Matcher m = DIMENSION_FILE.matcher(path);
        if (m.matches()) found.add(m.group(1) + ":" + m.group(2));
    }

    /**
     * One server tick: queued tasks run, then ServerTickEvent START, each level (LevelTickEvent
     * START, its entities tick and its time advances one, END), each player (PlayerTickEvent
     * START, the player ticks, END), ServerTickEvent END.
     */
    public void tickServer() {
        // Nothing is saved while ticking here. Levels and players are written only by stop, while
        // Minecraft also autosaves at intervals.
        tickCount++;
        // Tasks run once per tick here, and only those queued before the tick began; tasks they
        // queue wait for the next tick. Minecraft runs its queue between ticks while it waits for
        // the next one.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.m_8793_(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * Posts ServerStoppingEvent, logs the players out (PlayerLoggedOutEvent) saving each one's data
     * (world/playerdata/<uuid>.dat: its own save and its Dimension), writes every level's dirty
     * SavedData and the level itself (level.dat, see start), and posts LevelEvent.Unload.
     */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            CompoundTag tag = player.m_20240_(new CompoundTag());
            tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
            write(tag, playerFile(player.m_20148_()));
            playerList.remove(player);
        }
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
        levels.forEach((key, level) -> write(level.saveLevel(), levelFolder(key).resolve("level.dat")));
        for (ServerLevel level : levels.values()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        running = false;
        StandInNetwork.setServer(null);
    }

    /**
     * A player joins: an operator (permission 4) loaded from its saved data (in its saved
     * dimension) when it has any, else standing on the overworld's ground at 0.5 64 0.5; posts
     * EntityJoinLevelEvent then PlayerLoggedInEvent.
     */
    public ServerPlayer joinPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        CompoundTag saved = read(playerFile(uuid));
        ResourceLocation dimension = saved == null ? null : ResourceLocation.m_135820_(saved.m_128461_("Dimension"));
        ServerLevel level = dimension == null ? null : levels.get(ResourceKey.m_135785_(Registries.f_256858_, dimension));
        if (level == null) level = m_129783_();
        ServerPlayer player = new ServerPlayer(this, level, profile);
        if (saved != null) player.m_20258_(saved);
        else player.m_7678_(0.5D, Level.GROUND_TOP + 1, 0.5D, 0.0F, 0.0F);
        playerList.op(profile);
        playerList.add(player);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public boolean isRunning() {
        return running;
    }

    public Path getRunDir() {
        return runDir;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's command source: permission 4, in the overworld at the spawn point. */
    public CommandSourceStack createCommandSourceStack() {
        // The console stands at a fixed point here, while Minecraft uses the overworld's shared
        // spawn position.
        return new CommandSourceStack(this, m_129783_(), new Vec3(0.0D, Level.GROUND_TOP + 1, 0.0D), 4, "Server", null);
    }

    /** getProfilePermissions: 4 for operators, else 0. */
    public int m_129944_(GameProfile profile) {
        // Every operator gets 4 here, while Minecraft takes each operator's level from its entry
        // in the op list.
        return playerList.isOp(profile) ? 4 : 0;
    }

    // ---- what the mod calls ----

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> m_129785_() {
        // This returns a snapshot copy, while Minecraft returns the live values view of its level
        // map.
        return new ArrayList<>(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return m_6846_();
    }

    public int m_7416_() {
        return playerList.m_11309_();
    }

    public int m_129921_() {
        return tickCount;
    }

    /** tell: the task runs at the start of the next tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public void m_18707_(Runnable task) {
        m_6937_(task);
    }

    public void execute(Runnable task) {
        // Tasks are always queued here, while Minecraft's execute runs the task at once when it is
        // called on the server thread outside another queued task.
        m_6937_(task);
    }
}
