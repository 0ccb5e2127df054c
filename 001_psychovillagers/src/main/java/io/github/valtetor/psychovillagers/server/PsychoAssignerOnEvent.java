/*
 * Spawns villagers tagged "pv_wanderer" around players on the server and marks some villagers with
 * a persistent "serial_killer" flag. On each player's end-of-tick in the overworld, onPlayerTick
 * works out a spawn limit (ramped through the night in PURGE mode) and rolls killer or not. It
 * then checks the tagged wanderers within 128 blocks and picks a ground spot 100 to 128 blocks
 * away before spawning a villager with a random type and profession. Death handlers drop a named
 * hoe, mark players who kill a wandering killer, and schedule a killer's despawn 60 ticks after it
 * kills a player, which onEntityTick carries out. onVillagerSpawn flags ordinary spawns using
 * streak counters kept in static fields shared by every level, and onEntityJoinWorld gives each
 * flagged villager a KillerMurderGoal.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PsychoAssignerOnEvent {
    private static final Random RANDOM = new Random();
    /**
     * Read only by onVillagerSpawn; a value of exactly 1 also turns off the streak breaker there.
     */
    public static float PSYCHO_CHANCE = (float) 0.1;

    /**
     * Counts consecutive failed rolls across all villager spawns; on the 11th failure the villager
     * is flagged anyway and the count restarts at 0.
     */
    private static int chanceFailedTimes = 0;
    /**
     * Consecutive flagged spawns; once it passes 2, nextIsNotPsychoGuaranteed is set.
     */
    private static int psychosInARow = 0;
    /**
     * When true, the next FinalizeSpawn villager skips the roll entirely and is left unflagged by
     * this class.
     */
    private static boolean nextIsNotPsychoGuaranteed = false;

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The handler runs twice per tick, once per phase, so only END is used; otherwise every
        // roll below would happen twice.
        if (event.phase != TickEvent.Phase.END) return;

        if (!(event.player.m_9236_() instanceof ServerLevel level)) return;

        // wanderers only spawn in the overworld
        if (event.player.m_9236_() != event.player.m_9236_().m_7654_().m_129783_()) return;


        // Outside PURGE, nothing spawns until gameTime reaches 48000, that is two full 24000-tick
        // days.
        if (!CommonConfig.PURGE.get() && event.player.m_9236_().m_46467_() / 24000f < 2f) return;

        int wandererSpawnLimit = CommonConfig.WANDERER_SPAWN_LIMIT.get();

        if (CommonConfig.PURGE.get()) {
            int spawnLimitMax = CommonConfig.WANDERER_SPAWN_LIMIT_MAX.get();

            long dayTime = level.m_8044_() % 24000;

            if (spawnLimitMax != -1) {
                // Progress runs from 0 at dayTime 13500 to 1 at 23000 (13500 + 9500) and is
                // clamped to that range. For example, dayTime 18250 gives 0.5, or 0.25 with
                // EXPONENTIAL. It then blends the limit from the base value toward spawnLimitMax.
                double progress = (dayTime - 13500.0) / 9500.0;

                progress = Mth.m_14008_(progress, 0.0, 1f);

                String function = CommonConfig.WANDERER_SPAWN_LIMIT_FUNCTION.get();

                if ("EXPONENTIAL".equalsIgnoreCase(function)) {
                    progress *= progress;
                }

                wandererSpawnLimit = (int) Mth.m_14139_(progress, wandererSpawnLimit, spawnLimitMax);
            }

            // Outside the 13500 to 23000 window the limit is capped at 100; at exactly 13500 or
            // 23000 the cap does not apply.
            if (dayTime > 23000 || dayTime < 13500) {
                if (wandererSpawnLimit > 100) wandererSpawnLimit = 100;
            }
        }

        // A player carrying pv_punished gets no more spawns while the limit is exactly 1, unless
        // DEBUG is on.
        if (!CommonConfig.DEBUG && wandererSpawnLimit == 1 && event.player.getPersistentData().m_128471_("pv_punished")) return;

        long gameTime = event.player.m_9236_().m_46467_();

        int interval = CommonConfig.DEBUG ? 200 : CommonConfig.WANDERER_SPAWN_INTERVAL.get();
        // The interval must be positive; spawning is only tried on ticks where gameTime is a
        // multiple of it, for example every 200 ticks in DEBUG.
        if (gameTime % interval != 0) return;

        boolean isSerialKiller = false;
        // The kind is rolled before the count checks, so the cap applied below depends on which
        // kind was drawn.
        if (RANDOM.nextFloat() < CommonConfig.WANDERER_PSYCHO_CHANCE.get().floatValue()) {
            isSerialKiller = true;
        } else isSerialKiller = false;

        List<Villager> wanderersNearPlayer = nearbyWanderers(level, event.player, 128);

        // With a limit of 1, each kind is capped at one nearby wanderer, with killers counted by
        // ServerEventListener.isSerialKiller.
        if (wandererSpawnLimit == 1) {
            if (wanderersNearPlayer.stream().filter(ServerEventListener::isSerialKiller).count() >= wandererSpawnLimit && isSerialKiller) {
                return;
            } else if (wanderersNearPlayer.stream().filter(wanderer -> !ServerEventListener.isSerialKiller(wanderer)).count() >= wandererSpawnLimit && !isSerialKiller) {
                return;
            }
        } else {
            // Otherwise the limit is split by the psycho chance: with limit 10 and chance 0.1, a
            // killer spawns only while no killer is near (count below 1.0), and a non-killer only
            // while fewer than 9 non-killers are near.
            if (wanderersNearPlayer.stream().filter(ServerEventListener::isSerialKiller).count() >= wandererSpawnLimit * CommonConfig.WANDERER_PSYCHO_CHANCE.get() && isSerialKiller) {
                return;
            } else if (wanderersNearPlayer.stream().filter(wanderer -> !ServerEventListener.isSerialKiller(wanderer)).count() >= wandererSpawnLimit * (1f - CommonConfig.WANDERER_PSYCHO_CHANCE.get()) && !isSerialKiller) {
                return;
            }
        }

        float spawnChance = CommonConfig.DEBUG ? 1.0f : CommonConfig.WANDERER_SPAWN_CHANCE.get().floatValue();
        // The configured chance is divided by the value from m_7416_; with spawnChance 0.5 and a
        // divisor of 2, about one attempt in four continues.
        float chance = spawnChance / event.player.m_20194_().m_7416_();

        if (RANDOM.nextFloat() > chance) return;

        // The distance is 100 to 128 inclusive and the angle is uniform, so the column lies on a
        // ring around the player.
        int distance = 100 + RANDOM.nextInt(29);
        float angle = RANDOM.nextFloat() * 2 * (float) Math.PI;
        int x = Mth.m_14107_(event.player.m_20185_() + Math.cos(angle) * distance);
        int z = Mth.m_14107_(event.player.m_20189_() + Math.sin(angle) * distance);

        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        int playerY = Mth.m_14107_(event.player.m_20186_());
        // These bounds are only used in PURGE, where the spawn height must be within 6 blocks of
        // the player's floored Y.
        int lowerBound = playerY - 6;
        int upperBound = playerY + 6;

        BlockPos surfacePos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(x, 0, z));

        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos(
                surfacePos.m_123341_(),
                surfacePos.m_123342_(),
                surfacePos.m_123343_()
        );

        // Starts at the heightmap position of the chosen column and steps down while the m_60795_
        // test holds, stopping at minY.
        while (mutablePos.m_123342_() > minY &&
                level.m_8055_(mutablePos).m_60795_()) {
            mutablePos.m_122173_(Direction.DOWN);
        }

        BlockPos groundPos = mutablePos.m_7949_();
        // The villager goes one block above the block the downward scan stopped on.
        BlockPos spawnPos = groundPos.m_7494_();

        if (CommonConfig.PURGE.get()) {
            if (spawnPos.m_123342_() < lowerBound || spawnPos.m_123342_() > upperBound) return;
        } else {
            // Outside PURGE the height must lie within the level's limits and the ground must be
            // Blocks.f_50440_; PURGE accepts any ground inside the Y window.
            if (spawnPos.m_123342_() < level.m_141937_() || spawnPos.m_123342_() > level.m_151558_()) {
                return;
            }

            if (!level.m_8055_(groundPos).m_60713_(Blocks.f_50440_)) {
                return;
            }
        }

        // The spawn block must also pass m_45527_, or the attempt is dropped silently.
        if (!level.m_45527_(spawnPos)) return;

        if (level.m_8055_(spawnPos).m_60795_()) {
            Villager villager = EntityType.f_20492_.m_20615_(level);
            if (villager != null) {
                if (isSerialKiller) {
                    // The flag is either set or removed, so the new entity carries exactly the
                    // outcome rolled above.
                    villager.getPersistentData().m_128379_("serial_killer", true);
                } else villager.getPersistentData().m_128473_("serial_killer");

                // Set before the villager joins the level, so onEntityJoin and isWanderer already
                // see it.
                villager.getPersistentData().m_128379_("pv_wanderer", true);

                villager.m_20035_(spawnPos, RANDOM.nextFloat() * 360, 0);
                villager.m_6518_(level, level.m_6436_(spawnPos),
                        MobSpawnType.EVENT, null, null);

                if (CommonConfig.DEBUG) System.out.println("Wanderer spawned");

                VillagerType[] types = {
                        VillagerType.f_35819_,
                        VillagerType.f_35820_,
                        VillagerType.f_35821_,
                        VillagerType.f_35822_,
                        VillagerType.f_35823_,
                        VillagerType.f_35824_,
                        VillagerType.f_35825_
                };

                // One of seven types is picked uniformly.
                VillagerType randomType = types[RANDOM.nextInt(types.length)];

                try {
                    villager.m_28464_(randomType);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If m_28464_ throws, the type is applied through the villager's data instead,
                    // keeping its current profession.
                    villager.m_34375_(villager.m_7141_().m_35567_(randomType));
                }

                VillagerProfession[] professions = {
                        VillagerProfession.f_35586_,
                        VillagerProfession.f_35587_,
                        VillagerProfession.f_35588_,
                        VillagerProfession.f_35589_,
                        VillagerProfession.f_35590_,
                        VillagerProfession.f_35591_,
                        VillagerProfession.f_35592_,
                        VillagerProfession.f_35593_,
                        VillagerProfession.f_35594_,
                        VillagerProfession.f_35595_,
                        VillagerProfession.f_35597_,
                        VillagerProfession.f_35598_,
                        VillagerProfession.f_35599_
                };
                // One of thirteen professions is picked uniformly.
                VillagerProfession randomProfession = professions[RANDOM.nextInt(professions.length)];

                villager.m_34375_(villager.m_7141_().m_35565_(randomProfession));

                // Added last, after every flag, type and profession is set, so the join handlers
                // in this class see the final data.
                level.m_7967_(villager);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Levels with f_46443_ set are skipped.
        if (event.getLevel().f_46443_) return;

        if (event.getEntity() instanceof Villager villager && villager.getPersistentData().m_128471_("pv_wanderer")) {
            // Scheduled 20 ticks ahead through EventListener.runLater, then sent to players
            // tracking the villager with its id, the key "pv_wanderer" and value 1.
            EventListener.runLater(new TickTask(event.getLevel().m_7654_().m_129921_() + 20, () -> {
                NetworkHandler.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                        new IntValuePacket(villager.m_20148_(), "pv_wanderer", 1)
                );
            }));
        }
    }

    @SubscribeEvent
    public static void onVillagerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Villager villager) {
            if (villager.getPersistentData().m_128471_("serial_killer")) {
                if (event.getSource().m_7639_() instanceof Player) {
                    ItemStack ironHoe = new ItemStack(Items.f_42387_);
                    // Damage is a random 5% to just under 100% of (max damage minus 5); with a max
                    // of 250 that gives 12 up to 244 after truncation.
                    ironHoe.m_41721_((int) ((ironHoe.m_41776_() - 5) *
                            (Math.random() * 0.95 + 0.05)));
                    // The enchantment is applied at level 3.
                    ironHoe.m_41663_(Enchantments.f_44977_, 3);
                    ironHoe.m_41714_(Component.m_237115_("label.psycho_villagers.murder_weapon"));

                    villager.m_19983_(ironHoe);
                }

            }

            // Only a player who kills a wandering killer gets pv_punished; nothing in this class
            // clears it, and onPlayerTick reads it.
            if (villager.getPersistentData().m_128471_("pv_wanderer")) {
                if (villager.getPersistentData().m_128471_("serial_killer")) {
                    if (event.getSource().m_7639_() instanceof Player player) {
                        player.getPersistentData().m_128379_("pv_punished", true);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {

            Entity source = event.getSource().m_7639_();
            // Deaths with no causing entity are ignored.
            if (source == null) return;

            if (source.getPersistentData().m_128471_("pv_wanderer")) {
                if (source.getPersistentData().m_128471_("serial_killer")) {
                    // The despawn time is the killer's game time plus 60 ticks, which onEntityTick
                    // later compares against.
                    source.getPersistentData().m_128356_("pv_despawn_time",
                            source.m_9236_().m_46467_() + 60);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof Villager villager) {
            if (event.getEntity().m_9236_() instanceof ServerLevel level) {
                // Checked once every 20 ticks, so removal can lag the stored time by up to 19
                // ticks.
                if (event.getEntity().m_9236_().m_46467_() % 20 != 0) return;

                if (villager.getPersistentData().m_128471_("pv_wanderer")) {
                    if (villager.getPersistentData().m_128471_("serial_killer")) {
                        long despawnTime = villager.getPersistentData().m_128454_("pv_despawn_time");
                        // A stored time of 0, as for a killer that has not killed a player, never
                        // triggers removal.
                        if (despawnTime > 0 && level.m_46467_() >= despawnTime) {
                            villager.m_146870_();
                        }
                    }
                }
            }
        }
    }

    private static List<Villager> nearbyWanderers(ServerLevel level, Entity center, double radius) {
        // Searches the center's bounding box grown by radius on every side, keeping only villagers
        // flagged as wanderers.
        AABB searchArea = center.m_20191_().m_82400_(radius);
        List<Villager> wanderers = level.m_6443_(Villager.class, searchArea, (villager) -> isWanderer(villager));

        return wanderers;
    }

    private static List<Villager> nearbyWanderers(ServerLevel level, BlockPos pos, double radius) {
        // Builds a cube of side 2 * radius around the block's corner coordinates rather than its
        // center.
        AABB searchArea = new AABB(
                pos.m_123341_() - radius,
                pos.m_123342_() - radius,
                pos.m_123343_() - radius,
                pos.m_123341_() + radius,
                pos.m_123342_() + radius,
                pos.m_123343_() + radius
        );

        List<Villager> wanderers = level.m_6443_(Villager.class, searchArea, (villager) -> isWanderer(villager));

        return wanderers;
    }

    public static boolean isWanderer(Villager villager) {
        return villager.getPersistentData().m_128471_("pv_wanderer");
    }

    @SubscribeEvent
    public static void onVillagerSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getEntity() instanceof Villager villager) {
            // With chance 0.1, ten misses in a row are followed by a forced killer on the next
            // miss; three killers in a row make the following spawn skip the roll.
            if (!nextIsNotPsychoGuaranteed) {
                float psychoChance = PSYCHO_CHANCE;
                if (CommonConfig.DEBUG) psychoChance = 0.5f;

                if (RANDOM.nextFloat() < psychoChance) {
                    makeSerialKiller(villager, true);
                    psychosInARow++;
                } else {
                    chanceFailedTimes++;
                    if (chanceFailedTimes >= 11) {
                        makeSerialKiller(villager, true);
                        chanceFailedTimes = 0;
                        psychosInARow++;
                    } else {
                        psychosInARow = 0;
                    }
                }
            } else {
                // This skip resets the killer streak but leaves chanceFailedTimes unchanged.
                nextIsNotPsychoGuaranteed = false;
                psychosInARow = 0;
            }

            // A PSYCHO_CHANCE of exactly 1 never sets the skip, so every spawn can be flagged.
            if (PSYCHO_CHANCE != 1 && psychosInARow > 2) {
                nextIsNotPsychoGuaranteed = true;
            }
        }

    }

    private static void makeSerialKiller(Villager villager, boolean isSerialKiller) {
        villager.getPersistentData().m_128379_("serial_killer", isSerialKiller);
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        // Runs each time a flagged villager joins a level, including spawns from the code above,
        // and attaches a new goal every time.
        if (event.getEntity() instanceof Villager villager && villager.getPersistentData().m_128471_("serial_killer")) {
            KillerMurderGoal goal = new KillerMurderGoal(villager);

            // The first murder is delayed by a uniform random time from 0 up to
            // FIRST_ASSIGN_MAX_REST_TIME, or by a fixed 200 ticks in DEBUG.
            long firstMurderDelay = (long) (Math.random() * KillerMurderGoal.FIRST_ASSIGN_MAX_REST_TIME);
            if (CommonConfig.DEBUG) firstMurderDelay = 200;

            goal.setNextMurderActTick(villager.m_9236_().m_46467_() + firstMurderDelay);

            // The goal is registered on f_21345_ with priority 2.
            villager.f_21345_.m_25352_(2, goal);
        }
    }
}
