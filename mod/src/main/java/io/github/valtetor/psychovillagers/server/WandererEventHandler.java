/*
 * Spawns wanderer villagers around players and removes isolated ones. onPlayerTick passes a chain
 * of gates: tick phase, level, interval, early-game delay, a per-kind quota against
 * nearbyWanderers, and a chance split across online players. After that it either tries an
 * enclosed cave spot through trySpawnUndergroundWanderer and findUndergroundPosition, or picks a
 * surface point on a ring around the player. Both paths end in spawnVillager, which tags the
 * villager with "pv_wanderer". isWanderer reads that tag back for quota counting and for
 * onWandererPurgeTick, which uses isFarAndUntargeted to decide on despawning. Purge mode changes
 * the limits, the placement rules, the despawn data and the light items. One shared Random drives
 * every roll.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WandererEventHandler {

    /**
     * Shared by every roll in this class: the kind, the chances, distances, angles, heights, the
     * profession and the items.
     */
    private static final Random RANDOM = new Random();

    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Limits each player to one pass per tick, since the event fires in more than one phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player.m_9236_() instanceof ServerLevel level)) return;
        if (LabyrinthDimension.isLabyrinth(level)) {
            // We don't spawn wanderers in the labyrinth
            return;
        }
        // Without purge mode, spawning is limited to the one level the server returns here; purge
        // mode allows any non-labyrinth level.
        if (!PurgeConfig.enabled && level != event.player.m_20194_().m_129783_()) return;

        long gameTime = level.m_46467_();

        // Each player is checked only on ticks where game time is a multiple of this interval;
        // DEBUG fixes it at 200.
        int interval = CommonConfig.DEBUG ? 200 : CommonConfig.WANDERER_SPAWN_INTERVAL.get();
        if (gameTime % interval != 0) return;

        // Standard time gate for non-purge
        // If purge is enabled, we allow running earlier
        if (!PurgeConfig.enabled) {
            // Game time below 48000 gives a value under 2, so nothing spawns then. For example,
            // 47999 / 24000 is about 1.99996, so the method returns.
            if (gameTime / 24000f < 2f) return;
        }

        // --- SPAWN LOGIC ---
        int wandererSpawnLimit = CommonConfig.WANDERER_SPAWN_LIMIT.get();
        double psychoChance = CommonConfig.WANDERER_PSYCHO_CHANCE.get();

        // Purge Logic: Adjust spawn limit based on configured "curve" and night time
        if (PurgeConfig.enabled) {
            int spawnLimitMax = PurgeConfig.wandererSpawnLimitMax;
            long time = level.m_8044_() % 24000;

            // A maximum of -1 turns the night curve off and keeps the base limit.
            if (spawnLimitMax != -1) {
                // Interpolate from the base limit at 13500 to the max limit at 23000; default or exponential function
                double factor = Mth.m_14008_((time - 13500.0) / (23000.0 - 13500.0), 0.0, 1.0);

                // Squaring holds the limit low early in the night. At time 18250 the factor is
                // 0.5. With base 10 and max 50, the linear curve gives 30 and the exponential one
                // gives 0.25 → 22.5, truncated to 22.
                if ("EXPONENTIAL".equalsIgnoreCase(PurgeConfig.wandererSpawnLimitFunction)) factor = factor * factor;

                wandererSpawnLimit = (int) Mth.m_14139_(factor, wandererSpawnLimit, spawnLimitMax);
            }

            // Outside the 13500–23000 window the factor is 0, and the limit is also capped at 100
            // there.
            if (time > 23000 || time < 13500) {
                if (wandererSpawnLimit > 100) wandererSpawnLimit = 100;
            }
        }

        // When the limit is exactly 1, a player tagged pv_killed_psycho_wanderer gets no more
        // wanderers of either kind, unless DEBUG is on.
        if (!CommonConfig.DEBUG && wandererSpawnLimit == 1) {
            if (event.player.getPersistentData().m_128471_("pv_killed_psycho_wanderer")) {
                return;
            }
        }

        // The kind is rolled before the quota check, so it picks which of the two quotas applies
        // below.
        boolean isPsycho = RANDOM.nextFloat() < psychoChance;

        List<Villager> wanderersNearPlayer = nearbyWanderers(level, event.player, 128);

        long psychoCount = wanderersNearPlayer.stream().filter(PsychoDataUtil::isPsycho).count();
        if (isPsycho) {
            // Return if the quota for this kind of wanderer is already met
            if (wandererSpawnLimit == 1) {
                if (wanderersNearPlayer.stream().anyMatch(PsychoDataUtil::isPsycho)) return;
            } else {
                // With limit 10 and chance 0.3, psychos stop at 3 and normal wanderers at 7. A
                // limit of 1 takes the branch above instead, where any existing wanderer of that
                // kind blocks a spawn.
                if (psychoCount >= wandererSpawnLimit * psychoChance) return;
            }
        } else {
            if (wandererSpawnLimit == 1) {
                if (wanderersNearPlayer.stream().anyMatch(v -> !PsychoDataUtil.isPsycho(v))) return;
            } else {
                if (wanderersNearPlayer.size() - psychoCount >= wandererSpawnLimit * (1.0 - psychoChance)) return;
            }
        }

        // Spread the spawn chance across the online players
        float spawnChance = (CommonConfig.DEBUG ? 1f : CommonConfig.WANDERER_SPAWN_CHANCE.get().floatValue()) /
                (float) level.m_7654_().m_7416_();

        // With a configured chance of 0.5 and 4 players online, each player passes with
        // probability 0.125.
        if (RANDOM.nextFloat() > spawnChance) return;

        // Underground/cave wanderer chance (purge-only)
        if (PurgeConfig.enabled && RANDOM.nextFloat() < 0.1F) {
            // A successful cave spawn ends the tick; failing all attempts falls through to the
            // surface spawn.
            if (trySpawnUndergroundWanderer(level, event.player, isPsycho)) return;
        }

        // Pick a spawn location not too close to the player (min 100)
        int minSpawnDistance = 100;
        int maxSpawnDistance = 129;
        // nextInt(29) yields 0–28, so the distance is 100–128 blocks, inside the 128 radius used
        // for quota counting.
        int dist = minSpawnDistance + RANDOM.nextInt(maxSpawnDistance - minSpawnDistance);
        // 6.2831855 is 2π, so the direction is uniform around the player.
        float angle = RANDOM.nextFloat() * 6.2831855F;
        int x = Mth.m_14107_(event.player.m_20185_() + Math.cos(angle) * dist);
        int z = Mth.m_14107_(event.player.m_20189_() + Math.sin(angle) * dist);

        // Get the top block at that X,Z ignoring leaves/trees
        BlockPos topBlock = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));

        // Search downwards past air blocks
        BlockPos.MutableBlockPos mutablePos = topBlock.m_122032_();
        // Steps down through air until a non-air block is found or the level's lower bound is
        // reached.
        while (mutablePos.m_123342_() > level.m_141937_() && level.m_8055_(mutablePos).m_60795_()) {
            mutablePos.m_122173_(Direction.DOWN);
        }

        BlockPos groundPos = mutablePos.m_7949_();

        // Now spawn the villager one block above the ground
        BlockPos spawnPos = groundPos.m_7494_();

        BlockState block = level.m_8055_(groundPos);

        // These two ground block types are rejected in every mode.
        if (block.m_60713_(Blocks.f_49990_) || block.m_60713_(Blocks.f_49991_)) return;

        // In purge mode any ground is accepted if the spawn height is within 6 of the player.
        // Otherwise the ground must be the one block type checked in the else branch.
        if (PurgeConfig.enabled) {
            // Only check that the spawn height is close to the player's
            if (Math.abs(spawnPos.m_123342_() - event.player.m_20186_()) > 6) return;
        } else if (!level.m_8055_(groundPos).m_60713_(Blocks.f_50440_)) return;

        // Spawn only under open sky
        if (!level.m_45527_(spawnPos)) return;

        // Check that spawn position is empty
        if (level.m_8055_(spawnPos).m_60795_()) {
            spawnVillager(level, spawnPos, isPsycho);
        }
    }

    private static void spawnVillager(ServerLevel level, BlockPos spawnPos, boolean isPsycho) {
        // If the entity cannot be created, nothing spawns.
        Villager villager = EntityType.f_20492_.m_20615_(level);
        if (villager == null) return;

        if (isPsycho) {
            if (PurgeConfig.enabled) {
                // If NORMAL is disabled, setPsycho receives null.
                PsychoType psychoType = null;

                // If NORMAL is enabled, use it
                if (PsychoType.NORMAL.isEnabled()) {
                    psychoType = PsychoType.NORMAL;
                }

                PsychoDataUtil.setPsycho(villager, psychoType);
            } else {
                // Outside purge mode the psycho type is chosen by setPsychoForSpawn from the
                // shared random.
                PsychoDataUtil.setPsychoForSpawn(villager, RANDOM);
            }
        }

        // Mark as wanderer
        villager.getPersistentData().m_128379_("pv_wanderer", true);

        // Purge: Set despawn time one in-game day from now
        if (PurgeConfig.enabled) {
            // Stored as an absolute game time 24000 ticks after spawn, not as a countdown.
            long despawnTime = level.m_46467_() + 24000L;
            villager.getPersistentData().m_128356_("pv_purge_despawn_time", despawnTime);
        }

        // The +0.5 offsets centre the villager on the block, and the yaw is random in 0–360.
        villager.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, RANDOM.nextFloat() * 360F, 0);

        villager.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);

        VillagerType villagerType = VillagerType.m_204073_(level.m_204166_(spawnPos));

        VillagerProfession[] professions = {
                VillagerProfession.f_35586_, VillagerProfession.f_35587_, VillagerProfession.f_35588_,
                VillagerProfession.f_35589_, VillagerProfession.f_35590_, VillagerProfession.f_35591_,
                VillagerProfession.f_35592_, VillagerProfession.f_35593_, VillagerProfession.f_35594_,
                VillagerProfession.f_35595_, VillagerProfession.f_35597_, VillagerProfession.f_35598_,
                VillagerProfession.f_35599_, VillagerProfession.f_35596_
        };

        // Uniform pick among the 14 listed professions. It is applied together with the type
        // derived from spawnPos.
        VillagerProfession assignedProf = professions[RANDOM.nextInt(professions.length)];
        villager.m_34375_(villager.m_7141_().m_35567_(villagerType).m_35565_(assignedProf));

        // Naming runs after the profession and type are set.
        EventListener.tryApplyNostalgicName(villager);
        VillagerNaming.assignName(villager);

        if (CommonConfig.WANDERER_CARRIES_LIGHT.get() && PurgeConfig.enabled) {
            if (level.m_46462_()) {
                // At night in purge mode, psychos get a light 2.5% of the time and others 40%. A
                // light is then item f_42000_ 80% of the time, else f_42778_.
                float chance = isPsycho ? 0.025f : 0.4f;
                if (RANDOM.nextFloat() < chance) {
                    ItemStack light = RANDOM.nextFloat() < 0.8f ? new ItemStack(Items.f_42000_) : new ItemStack(Items.f_42778_);
                    villager.m_21008_(InteractionHand.MAIN_HAND, light);
                }
            }
        }

        // Added to the level last, after all tags, position, profession, name and items are set.
        level.m_7967_(villager);
    }

    private static boolean trySpawnUndergroundWanderer(ServerLevel level, Player player, boolean isPsycho) {
        // Up to 6 random columns, each 20–59 blocks away horizontally; the first column with a
        // valid spot spawns and returns true.
        for (int attempt = 0; attempt < 6; attempt++) {
            int dist = 20 + RANDOM.nextInt(40);
            float angle = RANDOM.nextFloat() * 6.2831855F;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);

            BlockPos.MutableBlockPos spawnPos = findUndergroundPosition(level, x, z, player.m_20186_());
            if (spawnPos != null) {
                spawnVillager(level, spawnPos.m_7949_(), isPsycho);
                if (CommonConfig.DEBUG) LOGGER.warn("Spawned wanderer underground");
                return true;
            }
        }
        return false;
    }

    private static BlockPos.MutableBlockPos findUndergroundPosition(Level level, int x, int z, double playerY) {
        // The search window runs from 16 below to 6 above the player's block height, clamped to
        // the level's bounds. Player Y 64.7 gives 48–70. If clamping empties the window, the
        // method returns null.
        int minY = Math.max(level.m_141937_() + 1, Mth.m_14107_(playerY) - 16);
        int maxY = Math.min(level.m_151558_() - 5, Mth.m_14107_(playerY) + 6);
        if (minY > maxY) return null;

        // Up to 128 random heights are tried in this one column. A spot needs solid ground below,
        // three air blocks and a solid block at +3, so only enclosed pockets qualify. If no try
        // fits, the method returns null.
        for (int i = 0; i < 128; i++) {
            int y = minY + RANDOM.nextInt(maxY - minY + 1);
            BlockPos ground = new BlockPos(x, y - 1, z);
            BlockPos spawnPos = new BlockPos(x, y, z);

            if (!isSolid(level, ground)) continue;
            if (!level.m_8055_(spawnPos).m_60795_()) continue;
            if (!level.m_8055_(spawnPos.m_7494_()).m_60795_()) continue;
            if (!level.m_8055_(spawnPos.m_6630_(2)).m_60795_()) continue;

            // Cover check
            BlockPos ceiling = spawnPos.m_6630_(3);
            if (!isSolid(level, ceiling)) continue;

            return spawnPos.m_122032_();
        }
        return null;
    }

    private static boolean isSolid(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Judged by the block state's test against the upward direction at this position, not by
        // whether the block is air.
        return state.m_60783_(level, pos, Direction.UP);
    }

    @SubscribeEvent
    public static void onWandererPurgeTick(LivingEvent.LivingTickEvent event) {
        // Runs for every living entity's tick, so cheap type checks come first. The handler does
        // not check purge mode.
        if (!(event.getEntity() instanceof Villager v) || v.m_9236_().f_46443_) return;
        if (!WandererEventHandler.isWanderer(v)) return;

        // Performance: Check despawn logic only every 60 seconds (1200 ticks)
        long now = v.m_9236_().m_46467_();
        // Game time is shared, so all wanderers are checked on the same tick, once every 1200
        // ticks.
        if (now % 1200 != 0L) return;

        if (!isFarAndUntargeted(v)) return;

        // 50% chance to despawn if isolated
        if (RANDOM.nextFloat() < 0.5f) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[WandererEventHandler] Wanderer {} despawned: too far from players", v.m_7755_().getString());
            v.m_146870_();
        }
    }

    public static boolean isFarAndUntargeted(Villager v) {
        // If no player counts, the minimum stays at MAX_VALUE and the villager is treated as far
        // from all.
        double minDistSqr = Double.MAX_VALUE;
        for (Player p : v.m_9236_().m_6907_()) {
            if (p.m_5833_() || p.m_7500_()) continue;
            double dx = v.m_20185_() - p.m_20185_();
            double dz = v.m_20189_() - p.m_20189_();
            double dy = v.m_20186_() - p.m_20186_();
            // vertical distance counts more when the villager is below the player
            double vertWeight = dy > 0 ? 2 : 4;
            // A villager 20 below the player gives (20×4)² = 6400 ≥ 4096 and counts as far. One 20
            // above gives (20×2)² = 1600 and is near.
            double distSqr = dx * dx + dz * dz + (dy * vertWeight) * (dy * vertWeight);
            if (distSqr < minDistSqr) minDistSqr = distSqr;
        }
        boolean farFromAll = minDistSqr >= 64.0 * 64.0;
        if (!farFromAll) return false;

        // Any other mob within 32 blocks whose target is this villager keeps it. After that, the
        // villager must have no target of its own.
        boolean targeted = !v.m_9236_().m_6443_(Mob.class, v.m_20191_().m_82400_(32.0),
                m -> m != v && m.m_5448_() == v).isEmpty();
        if (targeted) return false;

        return v.m_5448_() == null;
    }

    /**
     * Returns a list of nearby Villagers flagged as wanderers within the given radius.
     */
    private static List<Villager> nearbyWanderers(ServerLevel level, Entity center, double radius) {
        return level.m_6443_(Villager.class, center.m_20191_().m_82400_(radius),
                WandererEventHandler::isWanderer);
    }

    public static boolean isWanderer(Villager v) {
        // Only villagers tagged pv_wanderer, as spawnVillager does, match the quota count and the
        // despawn check.
        return v.getPersistentData().m_128471_("pv_wanderer");
    }
}
