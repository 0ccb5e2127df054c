// Stand-in for Minecraft 1.20.1: Level, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: a block map (air above y=64, plain ground below: grass at 63, dirt 60..62, stone down
 * to -63, bedrock at -64), block entities, entities by id and UUID, day and game time, weather.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    public static final int GROUND_TOP = 63;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private int minY = MIN_Y;
    private int height = MAX_Y - MIN_Y;
    private List<BlockState> layers;
    private boolean hasSkylight = true;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---- identity, time, weather ---------------------------------------------------------------

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    /** The server; null on a client level. */
    public MinecraftServer m_7654_() {
        return null;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public RandomSource getRandom() {
        return m_213780_();
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public long m_46468_() {
        return dayTime;
    }

    public long getDayTime() {
        return m_46468_();
    }

    /** dayTime (LevelTimeAccess): the same as getDayTime. */
    public long m_8044_() {
        return m_46468_();
    }

    /** Host side: set the day time (the server level's setDayTime calls it). */
    public void setDayTimeValue(long time) {
        this.dayTime = time;
    }

    /**
     * Night: the sky is dark enough, time of day 12542..23459 in clear weather, 12010..23991 when it
     * rains (the span beds can be used).
     */
    public boolean m_46462_() {
        long t = Math.floorMod(dayTime, 24000L);
        return raining ? t >= 12010L && t <= 23991L : t >= 12542L && t <= 23459L;
    }

    public boolean m_46461_() {
        return !m_46462_();
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return thundering;
    }

    public boolean m_46758_(BlockPos pos) {
        return raining && m_45527_(pos);
    }

    /** Host side: set the weather (the server level's setWeatherParameters calls it). */
    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = raining && thundering;
    }

    /** Every position is in plains. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return Biome.PLAINS;
    }

    public int m_141937_() {
        return minY;
    }

    public int m_151558_() {
        return minY + height;
    }

    /**
     * Host side: the level's build height, sky light and ground (from its dimension files): flat
     * layers from the bottom up, none for a void, or null for the plain ground.
     */
    public void setTerrain(int minY, int height, boolean hasSkylight, List<BlockState> layers) {
        this.minY = minY;
        this.height = height;
        this.hasSkylight = hasSkylight;
        this.layers = layers == null ? null : List.copyOf(layers);
    }

    // ---- blocks ----------------------------------------------------------------------------------

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    private static long key(BlockPos pos) {
        return key(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** The plain ground that stands where nothing was set. */
    protected BlockState groundAt(int y) {
        if (layers != null) {
            int i = y - minY;
            return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.f_50016_.m_49966_();
        }
        if (y < MIN_Y || y > GROUND_TOP) return Blocks.f_50016_.m_49966_();
        if (y == MIN_Y) return Blocks.f_50752_.m_49966_();
        if (y == GROUND_TOP) return Blocks.f_50440_.m_49966_();
        if (y >= GROUND_TOP - 3) return Blocks.f_50493_.m_49966_();
        return Blocks.f_50069_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : groundAt(pos.m_123342_());
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= minY && pos.m_123342_() < minY + height;
    }

    /**
     * Sets a block. Flags are accepted as the game's (1 neighbours, 2 clients) and make no
     * difference here. A block entity is made for an EntityBlock and dropped when the block changes.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46749_(pos)) return false;
        long k = key(pos);
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        blocks.put(k, state);
        BlockEntity be = blockEntities.get(k);
        if (be != null && old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(k);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity made = eb.m_142194_(pos.m_7949_(), state);
            if (made != null) {
                made.m_142339_(this);
                blockEntities.put(k, made);
            }
        }
        state.m_60734_().m_6807_(state, this, pos.m_7949_(), old, false);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Breaks a block (both halves of a door) and plays its break sound; with drop, the block's item
     * falls as an item entity (glass drops nothing).
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_ && state.m_60827_() != SoundType.f_56744_ && state.m_60734_().m_5456_() != Items.f_41852_) {
            m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                    new ItemStack(state.m_60734_())));
        }
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (state.m_60734_() instanceof DoorBlock) {
            BlockPos other = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            if (m_8055_(other).m_60713_(state.m_60734_())) m_7731_(other, Blocks.f_50016_.m_49966_(), 3);
        }
        m_46796_(2001, pos, Block.m_49956_(state));
        return true;
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    /** Level events; 2001 (block broken) plays the block's break sound. */
    public void m_46796_(int type, BlockPos pos, int data) {
        if (type == 2001) {
            BlockState state = Block.m_49803_(data);
            if (!state.m_60795_()) {
                m_5594_(null, pos, state.m_60827_().breakSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    /** Host side: every block entity of the level (the client draws them). */
    public java.util.Collection<BlockEntity> blockEntities() {
        return java.util.Collections.unmodifiableCollection(blockEntities.values());
    }

    /** Tells clients a block changed; nothing to send in the stand-in. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Top of the column: the first y above the highest block that is not air. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = minY + height - 1; y >= minY; y--) {
            BlockState state = blocks.get(key(x, y, z));
            if (state == null) state = groundAt(y);
            if (type.counts(state)) return y + 1;
        }
        return minY;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** Sky light reaches the position: nothing above it blocks light (glass and air let it pass). */
    public boolean m_45527_(BlockPos pos) {
        if (!hasSkylight) return false;
        for (int y = pos.m_123342_() + 1; y < minY + height; y++) {
            BlockState state = blocks.get(key(pos.m_123341_(), y, pos.m_123343_()));
            if (state == null) state = groundAt(y);
            if (state.m_60815_() || !state.m_60819_().m_76178_()) return false;
        }
        return true;
    }

    /**
     * Host side: line of sight: no block with a collision shape on the straight line between two
     * points (the points' own blocks are not counted).
     */
    public boolean isClearLine(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        BlockPos start = BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_);
        BlockPos end = BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_);
        long last = Long.MIN_VALUE;
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos p = BlockPos.m_274561_(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            long k = key(p);
            if (k == last || p.equals(start) || p.equals(end)) continue;
            last = k;
            BlockState state = m_8055_(p);
            if (!state.m_60795_() && !state.m_60812_(this, p).m_83281_()) return false;
        }
        return true;
    }

    public ThreadedLevelLightEngine m_5518_() {
        return lightEngine;
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(key(chunkX, 0, chunkZ), k -> new LevelChunk(this, chunkX, chunkZ));
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** Host side: every block set so far (position to state), e.g. for printing. */
    public Map<BlockPos, BlockState> placedBlocks() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        blocks.forEach((k, s) -> out.put(new BlockPos((int) (k >> 38), (int) (k << 52 >> 52), (int) (k << 26 >> 38)), s));
        return out;
    }

    // ---- entities --------------------------------------------------------------------------------

    /**
     * Adds a new entity: posts EntityJoinLevelEvent; when it is not canceled the entity joins and
     * ticks with the level.
     */
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        addEntityUnchecked(entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** Host side: puts an entity in the level without the join event. */
    protected void addEntityUnchecked(Entity entity) {
        entities.put(entity.m_20148_(), entity);
        entitiesById.put(entity.m_19879_(), entity);
    }

    /** Host side: takes an entity out of the level (it left for another level or was removed). */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.m_20148_()) == entity) entities.remove(entity.m_20148_());
        if (entitiesById.get(entity.m_19879_()) == entity) entitiesById.remove(entity.m_19879_());
    }

    /** Host side: drops entities that were removed (killed, discarded). */
    protected void purgeRemoved() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.m_213877_()) removeEntity(e);
        }
    }

    /** Host side: the entities held now, in join order (removed ones included until purged). */
    protected List<Entity> entitySnapshot() {
        return new ArrayList<>(entities.values());
    }

    public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    public Entity getEntity(int id) {
        return m_6815_(id);
    }

    /** Host side: an entity by UUID (the server level's getEntity(UUID) calls it). */
    public Entity entityByUuid(UUID uuid) {
        Entity e = entities.get(uuid);
        return e == null || e.m_213877_() ? null : e;
    }

    /** Every entity (players included) that is in the level and not removed. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    /** The players in the level. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return m_45976_(type, box);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return m_6443_(type, box, predicate);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> true);
    }

    /** The nearest player within distance (any distance when negative). */
    public Player m_45930_(Entity entity, double distance) {
        return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false);
    }

    public Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            double sq = dx * dx + dy * dy + dz * dz;
            if ((distance < 0 || sq < distance * distance) && sq < bestSq) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    // ---- saving (host side) ----------------------------------------------------------------------

    /**
     * Host side: the level as the game keeps it on disk: Time and DayTime, the blocks set (X, Y, Z
     * and the block state), the block entities (each through its own save) and the entities (each
     * with its type id through its own save; players are saved apart, riders with their vehicle).
     */
    public CompoundTag saveLevel() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", gameTime);
        tag.m_128356_("DayTime", dayTime);
        ListTag blockList = new ListTag();
        placedBlocks().forEach((pos, state) -> {
            CompoundTag b = NbtUtils.m_129202_(state);
            b.m_128405_("X", pos.m_123341_());
            b.m_128405_("Y", pos.m_123342_());
            b.m_128405_("Z", pos.m_123343_());
            blockList.add(b);
        });
        tag.m_128365_("Blocks", blockList);
        ListTag blockEntityList = new ListTag();
        for (BlockEntity be : blockEntities.values()) blockEntityList.add(be.m_187480_());
        tag.m_128365_("BlockEntities", blockEntityList);
        ListTag entityList = new ListTag();
        for (Entity e : getAllEntities()) {
            CompoundTag t = new CompoundTag();
            if (e.m_20223_(t)) entityList.add(t);
        }
        tag.m_128365_("Entities", entityList);
        return tag;
    }

    /**
     * Host side: a saved level read back: the blocks stand as they were (no place hooks), each block
     * entity is made by its block and loaded through its own load, and each entity is made by its
     * type id, loaded through its own load and joins as loaded from disk (EntityJoinLevelEvent with
     * loadedFromDisk; canceled, it stays out).
     */
    public void loadLevel(CompoundTag tag) {
        gameTime = tag.m_128454_("Time");
        dayTime = tag.m_128454_("DayTime");
        ListTag blockList = tag.m_128437_("Blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.m_128728_(i);
            BlockPos pos = new BlockPos(b.m_128451_("X"), b.m_128451_("Y"), b.m_128451_("Z"));
            BlockState state = NbtUtils.readBlockState(b);
            blocks.put(key(pos), state);
            BlockEntity made = state.m_60734_() instanceof EntityBlock eb ? eb.m_142194_(pos, state) : null;
            if (made != null) {
                made.m_142339_(this);
                blockEntities.put(key(pos), made);
            }
        }
        ListTag blockEntityList = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < blockEntityList.size(); i++) {
            CompoundTag t = blockEntityList.m_128728_(i);
            BlockEntity be = m_7702_(new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")));
            if (be != null) be.m_142466_(t);
        }
        ListTag entityList = tag.m_128437_("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            List<Entity> loaded = new ArrayList<>();
            EntityType.m_20645_(entityList.m_128728_(i), this, e -> {
                loaded.add(e);
                return e;
            });
            for (Entity e : loaded) {
                if (!MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, true))) addEntityUnchecked(e);
            }
        }
    }

    // ---- sounds ----------------------------------------------------------------------------------

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSoundAt(except, x, y, z, sound, source, volume, pitch);
    }

    /** Host side: where a sound goes; the server level prints it for players in range. */
    protected void playSoundAt(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch) {
    }
}
