// Stand-in for Minecraft 1.20.1: ServerLevel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A level on the server: ticks its entities, keeps its SavedData (world/<dimension>/data), prints
 * sounds and particles that reach a player as [sound] id and [particles] type xN.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<Long> forcedChunks = new HashSet<>();
    private final PoiManager poiManager = new PoiManager(this);
    /** Per player in this level: the entities it tracks (see updateTracking). */
    private final Map<ServerPlayer, Set<Entity>> tracked = new IdentityHashMap<>();

    /** How far (blocks) a player tracks an entity in the stand-in, as PacketDistributor.TRACKING_ENTITY. */
    public static final double TRACKING_RANGE = 160.0;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public PoiManager m_8904_() {
        return poiManager;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** setDayTime (the /time set command). */
    public void m_8615_(long time) {
        setDayTimeValue(time);
    }

    /** setWeatherParameters(clearTime, weatherTime, raining, thundering). */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setWeather(raining, thundering);
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(2.0F);
    }

    /** The game's structure ids (for /place structure); the stand-in world generates none of them itself. */
    public static final Set<String> STRUCTURE_IDS = Set.of("pillager_outpost", "mineshaft", "mineshaft_mesa", "mansion",
            "jungle_pyramid", "desert_pyramid", "igloo", "shipwreck", "shipwreck_beached", "swamp_hut", "stronghold", "monument",
            "ocean_ruin_cold", "ocean_ruin_warm", "fortress", "nether_fossil", "end_city", "buried_treasure", "bastion_remnant",
            "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga", "ruined_portal",
            "ruined_portal_desert", "ruined_portal_jungle", "ruined_portal_swamp", "ruined_portal_mountain",
            "ruined_portal_ocean", "ruined_portal_nether", "ancient_city", "trail_ruins");
    /** The structure tags the mod searches, with their structures. */
    private static final Map<TagKey<?>, Set<String>> STRUCTURE_TAGS = Map.of(StructureTags.f_215889_,
            Set.of("village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga"));
    /** The structures /place structure put here: start position to structure id. */
    private final Map<BlockPos, String> structures = new java.util.LinkedHashMap<>();

    /** Host side: /place structure records a structure (a path of STRUCTURE_IDS) starting at pos; nothing is built. */
    public void placeStructure(String id, BlockPos pos) {
        structures.put(pos.m_7949_(), id);
    }

    /**
     * findNearestMapStructure: the start of the nearest placed structure in the tag, or null when none lies within
     * radius placement cells (the village grid, 34 chunks a cell) of from.
     */
    public BlockPos m_215011_(TagKey<?> tag, BlockPos from, int radius, boolean skipKnown) {
        Set<String> ids = STRUCTURE_TAGS.getOrDefault(tag, Set.of());
        BlockPos nearest = null;
        for (Map.Entry<BlockPos, String> e : structures.entrySet()) {
            BlockPos pos = e.getKey();
            int chunks = Math.max(Math.abs((pos.m_123341_() >> 4) - (from.m_123341_() >> 4)),
                    Math.abs((pos.m_123343_() >> 4) - (from.m_123343_() >> 4)));
            if (!ids.contains(e.getValue()) || chunks > radius * 34) continue;
            if (nearest == null || pos.m_123331_(from) < nearest.m_123331_(from)) nearest = pos;
        }
        return nearest;
    }

    /** setChunkForced: true when the chunk's forced state changed. */
    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) {
        long k = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(k) : forcedChunks.remove(k);
    }

    /** Host side: the chunks kept loaded by setChunkForced, as chunk x,z pairs. */
    public List<int[]> forcedChunks() {
        List<int[]> out = new ArrayList<>();
        for (long k : forcedChunks) out.add(new int[] {(int) (k >> 32), (int) k});
        return out;
    }

    /** destroyBlockProgress: the crack overlay clients draw; nothing to draw in the stand-in. */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    // ---- entities ----

    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return getAllEntities();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.m_6907_()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /**
     * Host side: a player enters this level (joining the server or changing dimension). Posts
     * EntityJoinLevelEvent like any entity; the player joins even when it is canceled.
     */
    public void addPlayer(ServerPlayer player) {
        if (player.m_9236_() != this) player.m_284535_(this);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
        addEntityUnchecked(player);
    }

    /**
     * One level tick: game and day time advance one, then every entity that is not a player ticks
     * (players tick from the server after the levels), a passenger after its vehicle, and removed entities leave.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++;
        dayTime++;
        for (Entity e : entitySnapshot()) {
            if (e instanceof Player || e.m_213877_() || e.m_20159_()) continue;
            e.m_8119_();
            for (Entity passenger : e.m_20197_()) if (!(passenger instanceof Player) && !passenger.m_213877_()) passenger.m_6083_();
        }
        purgeRemoved();
        updateTracking();
    }

    /** addFreshEntity: a new entity within range of a player is tracked by it at once. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        updateTracking();
        return true;
    }

    /**
     * Host side: each player in this level starts tracking the entities (not itself) that came
     * within TRACKING_RANGE, posting PlayerEvent.StartTracking once for each, and forgets those
     * that went out of range or left the level (coming back starts tracking again).
     */
    public void updateTracking() {
        List<ServerPlayer> players = m_6907_();
        tracked.keySet().retainAll(players);
        double range2 = TRACKING_RANGE * TRACKING_RANGE;
        for (ServerPlayer p : players) {
            Set<Entity> seen = tracked.computeIfAbsent(p, k -> java.util.Collections.newSetFromMap(new IdentityHashMap<>()));
            seen.removeIf(e -> e.m_213877_() || e.m_9236_() != this || p.m_20280_(e) > range2);
            for (Entity e : getAllEntities()) {
                if (e != p && p.m_20280_(e) <= range2 && seen.add(e)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                }
            }
        }
    }

    // ---- sounds and particles ----

    /**
     * A sound reaches the players within its range: the in-process client's player plays it on the
     * client (its sound manager posts PlaySoundEvent and prints it); otherwise it is printed once.
     */
    @Override
    protected void playSoundAt(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch) {
        double range = sound.m_215668_(volume);
        ServerPlayer client = net.minecraftforge.client.StandInClient.serverPlayer();
        boolean heard = false;
        for (ServerPlayer p : m_6907_()) {
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            if (dx * dx + dy * dy + dz * dz < range * range) {
                if (p == client && net.minecraft.client.Minecraft.m_91087_().f_91073_ == this) {
                    net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                            new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, false));
                    return;
                }
                heard = true;
            }
        }
        if (heard) System.out.println("[sound] " + sound.m_11660_());
    }

    /** sendParticles: prints [particles] type xN once when a player is within 32 blocks; returns how many see it. */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : m_6907_()) {
            double ox = p.m_20185_() - x, oy = p.m_20186_() - y, oz = p.m_20189_() - z;
            if (ox * ox + oy * oy + oz * oz < 32 * 32) seen++;
        }
        // Block particles show their block (dirt, redstone block...), the others only their type.
        if (seen > 0) System.out.println("[particles] " + (options instanceof net.minecraft.core.particles.BlockParticleOption ? options : options.m_6012_()) + " x" + count);
        return seen;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
