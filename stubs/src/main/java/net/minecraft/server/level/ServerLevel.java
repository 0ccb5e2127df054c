// Stand-in for Minecraft 1.20.1: ServerLevel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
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

    /** The stand-in world has no structures. */
    public BlockPos m_215011_(TagKey<?> structures, BlockPos from, int radius, boolean skipKnown) {
        return null;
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
     * (players tick from the server after the levels), and removed entities leave.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++;
        dayTime++;
        for (Entity e : entitySnapshot()) {
            if (e instanceof Player || e.m_213877_()) continue;
            e.m_8119_();
        }
        purgeRemoved();
    }

    // ---- sounds and particles ----

    @Override
    protected void playSoundAt(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch) {
        double range = sound.m_215668_(volume);
        for (ServerPlayer p : m_6907_()) {
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            if (dx * dx + dy * dy + dz * dz < range * range) {
                System.out.println("[sound] " + sound.m_11660_());
                return;
            }
        }
    }

    /** sendParticles: prints [particles] type xN once when a player is within 32 blocks; returns how many see it. */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : m_6907_()) {
            double ox = p.m_20185_() - x, oy = p.m_20186_() - y, oz = p.m_20189_() - z;
            if (ox * ox + oy * oy + oz * oz < 32 * 32) seen++;
        }
        if (seen > 0) System.out.println("[particles] " + options.m_6012_() + " x" + count);
        return seen;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
