/*
 * Tracks blood spots per server level and keeps clients' copies in step. Hurt events that pass the
 * config and damage checks spray particles, try three spots and mark the victim as bleeding, and
 * the bleeder's living ticks drop more spots until its counter runs out. Spots live in a per-level
 * SavedData map from position to placement time, capped by size, aged out and washed by rain every
 * 100 ticks, removed by breaking or scrubbing, and read with the notepad. Each change resends the
 * full map to the level's dimension, and joining players get their level's map.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModItems;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.BloodListPacket;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * All handlers are static, so BLEEDING_ENTITIES is shared by every level, while spots are kept per
 * level in BloodSavedData.
 */
@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BloodManager {

    /**
     * Cap per level; once exceeded the oldest spot is dropped in addBloodAt.
     */
    private static final int MAX_BLOOD_BLOCKS = 512;

    // Track active bleeding entities with a self-expiring counter (10 seconds = 200 ticks)
    private static final Map<UUID, Integer> BLEEDING_ENTITIES = new ConcurrentHashMap<>();

    /**
     * Not used by the server logic here; BloodListPacket.handle replaces it with each received
     * map.
     */
    public static Map<BlockPos, Long> clientBloodMap = new LinkedHashMap<>();

    /**
     * Keeps one level's spots in insertion order, which addBloodAt relies on to treat the first
     * key as the oldest.
     */
    private static class BloodSavedData extends SavedData {
        private final LinkedHashMap<BlockPos, Long> bloodMap = new LinkedHashMap<>();

        /**
         * Reads entries in list order, so the oldest-first order survives a reload.
         */
        public static BloodSavedData load(CompoundTag nbt) {
            BloodSavedData data = new BloodSavedData();
            ListTag list = nbt.m_128437_("Entries", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                data.bloodMap.put(NbtUtils.m_129239_(entry.m_128469_("Pos")), entry.m_128454_("Time"));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag nbt) {
            ListTag list = new ListTag();
            for (Map.Entry<BlockPos, Long> e : bloodMap.entrySet()) {
                CompoundTag tag = new CompoundTag();
                tag.m_128365_("Pos", NbtUtils.m_129224_(e.getKey()));
                tag.m_128356_("Time", e.getValue());
                list.add(tag);
            }
            nbt.m_128365_("Entries", list);
            return nbt;
        }

        /**
         * Returns the level's data stored under "psychovillagers_blood", built by load when saved
         * data exists and by the empty constructor otherwise; callers fetch it each time instead
         * of caching it.
         */
        public static BloodSavedData get(ServerLevel level) {
            return level.m_8895_().m_164861_(
                    BloodSavedData::load,
                    BloodSavedData::new,
                    "psychovillagers_blood"
            );
        }
    }

    private static long lastScream = 0;

    // --- Event Handlers ---

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return; // Server side only
        if (!CommonConfig.TILE_BLOOD.get()) return;

        // Only villagers, players and animals bleed
        boolean isValidVictim = victim instanceof Villager || victim instanceof Player || victim instanceof Animal;
        if (!isValidVictim) return;

        // When the source has no causing entity, neither instanceof test below matches and
        // OTHER_KILL_CORPSES decides.
        Entity attacker = event.getSource().m_7639_();

        // With purge mode on every hit can bleed; otherwise only psycho villagers, players with a
        // corpse-dropping item or the player setting, and other sources allowed by config cause
        // blood.
        boolean causesBlood;
        if (PurgeConfig.enabled) {
            causesBlood = true;
        } else if (attacker instanceof Villager v) {
            causesBlood = PsychoDataUtil.isPsycho(v);
        } else if (attacker instanceof Player p) {
            causesBlood = CorpseOnDeathEventHandler.hasCorpseDroppingItemInMainHand(p)
                    || CommonConfig.PLAYER_KILL_CORPSES.get();
        } else {
            causesBlood = CommonConfig.OTHER_KILL_CORPSES.get();
        }
        if (!causesBlood) return;

        float damage = event.getAmount();
        if (damage < 2.0f) return; // Ignore minor scratches

        // Ignore light falls (less than a quarter of max health)
        if (event.getSource().m_276093_(DamageTypes.f_268671_) && damage < victim.m_21233_() / 4.0f) return;

        // Spawn particles and blood, start bleeding
        doSplatterAndBleed(victim);
    }

    /**
     * Casts the victim's level to ServerLevel, so callers must be on the server; a new hit resets
     * the bleed to a full 200 ticks.
     */
    public static void doSplatterAndBleed(LivingEntity victim) {
        ServerLevel level = (ServerLevel) victim.m_9236_();

        // 1. Visual Particles
        level.m_8767_(
                new DustParticleOptions(new Vector3f(0.6f, 0.0f, 0.0f), 1.5f),
                victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                20, 0.3, 0.3, 0.3, 0.1
        );

        // 2. Drip a few spots at their feet immediately for that "ground" feel
        BlockPos victimPos = victim.m_20183_();
        // Each offset is -1, 0 or 1 on x and z, so spots land in the 3x3 area at the feet;
        // repeated offsets or unsupported blocks add nothing.
        for (int i = 0; i < 3; i++) {
            BlockPos splatterPos = victimPos.m_7918_(
                    level.f_46441_.m_188503_(3) - 1,
                    0,
                    level.f_46441_.m_188503_(3) - 1
            );
            addBloodAt(level, splatterPos);
        }

        // 3. Add to active bleeders (10s = 200 ticks)
        BLEEDING_ENTITIES.put(victim.m_20148_(), 200);
    }

    // --- Ticking Logic ---

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the end phase on server levels counts, and the modulo check below limits cleanup to
        // once every 100 game ticks per level.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        if (!CommonConfig.TILE_BLOOD.get()) return;

        ServerLevel level = (ServerLevel) event.level;

        if (level.m_46467_() % 100 != 0) return;

        BloodSavedData data = BloodSavedData.get(level);

        if(data.bloodMap.isEmpty()) return;

        boolean changed = false;
        // Dehydration Cleanup
        long now = level.m_46467_();

        int despawnDays = CommonConfig.BLOOD_DESPAWN_DAYS.get();

        if (despawnDays >= 0) {
            // Days become ticks at 24000 per day; with 3 days, maxAge is 72000, so a spot stamped
            // at 10000 goes once the time passes 82000. A negative setting skips aging.
            long maxAge = (long) despawnDays * 24000L;

            Iterator<Map.Entry<BlockPos, Long>> it = data.bloodMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, Long> entry = it.next();
                long time = entry.getValue();
                // A stored time of 0 is never aged out here; bloodFreshness also treats 0 apart.
                if (time == 0) continue;
                if (now - time > maxAge) {
                    it.remove();
                    changed = true;
                }
            }
        }

        // Simple Weather Wash
        if (level.m_46471_()){
            Iterator<Map.Entry<BlockPos, Long>> it = data.bloodMap.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<BlockPos, Long> entry = it.next();
                // Each pass gives a rained-on spot a 2% chance of removal, so washing is gradual
                // over many passes.
                if (level.m_46758_(entry.getKey()) && level.f_46441_.m_188501_() < 0.02F) {
                    it.remove();
                    changed = true;
                }
            }
        }

        // Saving and syncing happen once per pass, however many spots went.
        if (changed) {
            data.m_77762_();
            syncToPlayers(level);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        if (!CommonConfig.TILE_BLOOD.get()) return;

        // Check if this entity is actively bleeding
        UUID uuid = entity.m_20148_();
        Integer ticksLeft = BLEEDING_ENTITIES.get(uuid);

        if (ticksLeft != null) {
            // Entries leave the map only here, when the counter reaches zero or the entity is no
            // longer alive.
            if (ticksLeft <= 0 || !entity.m_6084_()) {
                BLEEDING_ENTITIES.remove(uuid);
                return;
            }

            // Every 15 ticks (0.75s), leave a drop at their feet
            if (entity.f_19797_ % 15 == 0) {
                addBloodAt((ServerLevel) entity.m_9236_(), entity.m_20183_());
            }

            // Counts down once per living tick; starting from 200 with a drop on every 15th tick
            // of the entity's age, one bleed tries 13 or 14 drops.
            BLEEDING_ENTITIES.put(uuid, ticksLeft - 1);
        }
    }

    // --- Blood Logic ---

    public static void addBloodAt(ServerLevel level, BlockPos pos) {
        // An empty block moves the check one down. Example: feet at y=64 above a floor at y=63
        // check the floor and store the spot at 64.
        if (level.m_46859_(pos)) pos = pos.m_7495_();

        BlockState support = level.m_8055_(pos);
        // Blood needs a sturdy top face or one of the two listed blocks below it.
        boolean canHoldBlood = support.m_60783_(level, pos, Direction.UP)
                || support.m_60713_(Blocks.f_152481_)
                || support.m_60713_(Blocks.f_50125_);

        if (!canHoldBlood) return;

        BlockPos bloodPos = pos.m_7494_();
        BloodSavedData data = BloodSavedData.get(level);

        // An existing spot keeps its first time; repeats neither refresh the stamp nor sync.
        if (!data.bloodMap.containsKey(bloodPos)) {
            data.bloodMap.put(bloodPos, level.m_46467_());

            // Drop the oldest entry when over the limit
            if (data.bloodMap.size() > MAX_BLOOD_BLOCKS) {
                // Insertion order makes the first key the earliest added, so going to 513 entries
                // removes exactly that one.
                Iterator<BlockPos> it = data.bloodMap.keySet().iterator();
                if (it.hasNext()) { it.next(); it.remove(); }
            }

            data.m_77762_();
            // Every new spot sends the whole map to the dimension, so each send grows with the map
            // up to the cap.
            syncToPlayers(level);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!CommonConfig.TILE_BLOOD.get()) return;
        // Blood on a block is stored one above it, so that position is cleared.
        removeBloodAt((ServerLevel) event.getLevel(), event.getPos().m_7494_());
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (!CommonConfig.TILE_BLOOD.get()) return;

        BlockPos bloodPos = event.getPos().m_7494_();

        // Scrub the blood off
        if (event.getItemStack().m_150930_(Items.f_271356_)) {
            // The hand swings only when a spot was actually removed.
            if (removeBloodAt((ServerLevel)event.getLevel(), bloodPos)) {
                event.getEntity().m_21011_(event.getHand(), true);
            }
        }
        // Notepad Interaction
        else if (event.getItemStack().m_150930_(ModItems.NOTEPAD.get())) {
            // On cooldown nothing happens; a successful read costs one durability and sets a
            // 20-tick cooldown.
            if (event.getEntity().m_36335_().m_41519_(event.getItemStack().m_41720_())) return;
            BloodSavedData data = BloodSavedData.get((ServerLevel)event.getLevel());
            if (data.bloodMap.containsKey(bloodPos)) {

                long time = data.bloodMap.get(bloodPos);

                event.getEntity().m_5661_(bloodFreshness(event.getLevel(), time), false);
                event.getEntity().m_21011_(event.getHand(), true);
                event.getItemStack().m_41622_(1, event.getEntity(), p -> p.m_21190_(event.getHand()));

                event.getEntity().m_36335_().m_41524_(event.getItemStack().m_41720_(), 20);
            }
        }
    }

    /**
     * Picks a message from elapsed ticks first, then from day numbers at 24000 ticks per day; a
     * time of 0 skips the two short checks. Example: stamped 23000, now 25000 gives 2000 ticks and
     * "few minutes" despite the day change; now 50000 gives days 2 and 0 and "this week".
     */
    public static Component bloodFreshness(Level level, long deathTime) {
        long currentTime = level.m_46467_();
        long currentDay = currentTime / 24000L;
        long deathDay = deathTime / 24000L;

        // Младше 60 секунд (1200 тиков) — "Just now"
        if (currentTime - deathTime < 1200L && deathTime != 0L)
            return Component.m_237115_("chat.psycho_villagers.notes.blood.just_now");

        // Младше 3 минут (3600 тиков) — "A few minutes ago"
        if (currentTime - deathTime < 3600L && deathTime != 0L)
            return Component.m_237115_("chat.psycho_villagers.notes.blood.few_minutes");

        // Время внутри того же дня — "Today"
        if (currentDay <= deathDay)
            return Component.m_237115_("chat.psycho_villagers.notes.blood.today");

        // Прошел полный день — "Yesterday"
        if (currentDay - deathDay == 1L)
            return Component.m_237115_("chat.psycho_villagers.notes.blood.yesterday");

        // Прошло не больше недели — "This week"
        if (currentDay - deathDay <= 7L)
            return Component.m_237115_("chat.psycho_villagers.notes.blood.this_week");

        // Прошло больше недели — "Many days ago"
        return Component.m_237115_("chat.psycho_villagers.notes.blood.many_days_ago");
    }

    /**
     * Returns how many spots were removed; an empty map skips saving and syncing.
     */
    public static int clearBlood(ServerLevel level) {
        BloodSavedData data = BloodSavedData.get(level);
        int cleared = data.bloodMap.size();
        if (cleared > 0) {
            data.bloodMap.clear();
            data.m_77762_();
            syncToPlayers(level);
        }
        return cleared;
    }

    /**
     * Returns true only when a spot existed, which onRightClick uses for the swing.
     */
    private static boolean removeBloodAt(ServerLevel level, BlockPos pos) {
        BloodSavedData data = BloodSavedData.get(level);
        if (data.bloodMap.remove(pos) != null) {
            data.m_77762_();
            syncToPlayers(level);
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Uses the level the player is in at login.
            ServerLevel level = player.m_284548_();
            BloodSavedData data = BloodSavedData.get(level);
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new BloodListPacket(data.bloodMap));
        }
    }

    /**
     * The packet copies the level's map, and it goes to every player in that level's dimension.
     */
    public static void syncToPlayers(ServerLevel level) {
        BloodSavedData data = BloodSavedData.get(level);

        NetworkHandler.CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_),
                new BloodListPacket(data.bloodMap));
    }
}
