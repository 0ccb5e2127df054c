/*
 * Spawns wandering villagers around players on a timed check and removes ones that have strayed
 * far away. At the end of each player tick that falls on the interval, the code applies purge or
 * normal-mode gating, a night-scaled count limit, a per-kind quota against wanderers already
 * nearby and a chance roll. It then looks for a surface spot 100 to 128 blocks away, and in purge
 * mode it may also try an underground spot 20 to 59 blocks away. spawnVillager tags each villager
 * with pv_wanderer, which isWanderer reads both for the quota and for the despawn pass on living
 * ticks.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Handles Wanderer spawning and purging logic.
 */
@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WandererEventHandler {

    private static final Random RANDOM = new Random();
    private static final Logger LOGGER = LogUtils.getLogger();

    // ─── Spawning ────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player.m_9236_() instanceof ServerLevel serverLevel)) return;

        if (!PurgeConfig.enabled) {
            // Outside purge mode, spawning runs only in the level this comparison selects, and
            // every other level returns here.
            if (serverLevel != event.player.m_20194_().m_129783_()) return;
        }

        long gameTime = serverLevel.m_46467_();
        int checkInterval = CommonConfig.DEBUG ? 200 : CommonConfig.WANDERER_SPAWN_INTERVAL.get();
        // With DEBUG set, the check runs every 200 game ticks; otherwise the configured interval
        // applies. Any tick that is not a multiple of it stops here.
        if (gameTime % checkInterval != 0L) return;

        if (!PurgeConfig.enabled) {
            float currentDay = gameTime / 24000f;
            // Normal mode waits until two full days (48000 ticks) have passed.
            if (currentDay < 2) return;
        }

        int maxCount = CommonConfig.WANDERER_SPAWN_LIMIT.get();
        double psychoChance = CommonConfig.WANDERER_PSYCHO_CHANCE.get();

        if (PurgeConfig.enabled) {
            int maxLimit = PurgeConfig.wandererSpawnLimitMax;
            long timeOfDay = serverLevel.m_8044_() % 24000L;
            if (maxLimit != -1) {
                double start = 13500;
                double end = 23000;
                // Night progress runs from tick 13500 to 23000 of the day. Example: timeOfDay
                // 18250 gives (18250-13500)/9500 = 0.5, which EXPONENTIAL squares to 0.25, and
                // that value weights maxCount against maxLimit. A maxLimit of -1 leaves the
                // configured limit unchanged.
                double progress = (timeOfDay - start) / (end - start);
                progress = Mth.m_14008_(progress, 0, 1);
                if ("EXPONENTIAL".equalsIgnoreCase(PurgeConfig.wandererSpawnLimitFunction))
                    progress *= progress;
                maxCount = (int) Mth.m_14139_(progress, maxCount, maxLimit);
            }
            // Outside that night window, the limit is capped at 100 whatever the config says.
            if (timeOfDay > 23000 || timeOfDay < 13500) maxCount = Math.min(100, maxCount);
        }

        if (!CommonConfig.DEBUG && maxCount == 1) { //single-wanderer mode stops once the player killed the psycho wanderer
            if (event.player.getPersistentData().m_128471_("pv_killed_psycho_wanderer")) return;
        }

        boolean isPsycho = RANDOM.nextFloat() < psychoChance;

        List<Villager> nearby = nearbyWanderers(serverLevel, event.player, 128);
        if (maxCount == 1) {
            if (isPsycho && nearby.stream().anyMatch(PsychoDataUtil::isPsycho)) return;
            if (!isPsycho && nearby.stream().anyMatch(e -> !PsychoDataUtil.isPsycho(e))) return;
        } else {
            long nearbyPsychos = nearby.stream().filter(PsychoDataUtil::isPsycho).count();
            // The limit is split between kinds by psychoChance. Example: maxCount 10 and chance
            // 0.2 block a psycho once 2 psychos are nearby, and block a normal wanderer once 8
            // non-psychos are nearby.
            if (isPsycho && nearbyPsychos >= (maxCount * psychoChance)) return;
            if (!isPsycho && (nearby.size() - nearbyPsychos) >= (maxCount * (1.0 - psychoChance))) return;
        }

        float baseChance = CommonConfig.DEBUG ? 1f : CommonConfig.WANDERER_SPAWN_CHANCE.get().floatValue();
        // The base chance is divided by a server-supplied count. Example: 0.5 with a divisor of 2
        // passes on 25% of rolls.
        float finalChance = baseChance / serverLevel.m_7654_().m_7416_();
        if (RANDOM.nextFloat() > finalChance) return;

        if (PurgeConfig.enabled)
            if (RANDOM.nextFloat() < 0.1f)//10% of underground spawn in purge
                trySpawnUndergroundWanderer(serverLevel, event.player, isPsycho);

        // nextInt(29) adds 0 to 28, so the distance falls between 100 and 128 inclusive, in a
        // random direction.
        int spawnDist = 100 + RANDOM.nextInt(29);
        float angle = RANDOM.nextFloat() * (float) (Math.PI * 2.0);

        int x = Mth.m_14107_(event.player.m_20185_() + Math.cos(angle) * spawnDist);
        int z = Mth.m_14107_(event.player.m_20189_() + Math.sin(angle) * spawnDist);

        BlockPos surfacePos = serverLevel.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        BlockPos.MutableBlockPos cursorPos = surfacePos.m_122032_();
        // Walks the cursor downward from the heightmap position, stopping at the level's lower
        // bound.
        while (cursorPos.m_123342_() > serverLevel.m_141937_() && serverLevel.m_8055_(cursorPos).m_60795_())
            cursorPos.m_122173_(Direction.DOWN);

        BlockPos groundPos = cursorPos.m_7949_();
        BlockPos feetPos = groundPos.m_7494_();

        BlockState groundState = serverLevel.m_8055_(groundPos);
        // Ground of either of these two block types is rejected.
        if (groundState.m_60713_(Blocks.f_49990_) || groundState.m_60713_(Blocks.f_49991_)) return;

        if (!PurgeConfig.enabled) { //normal mode spawns only on grass
            BlockState surfaceState = serverLevel.m_8055_(groundPos);
            if (!surfaceState.m_60713_(Blocks.f_50440_)) return;
        } else {//keep the spawn y near the player in purge mode
            if (Math.abs(feetPos.m_123342_() - event.player.m_20186_()) > 6) return;
        }
        // The feet cell must also pass both of these level and block checks, or nothing spawns.
        if (!serverLevel.m_45527_(feetPos) || !serverLevel.m_8055_(feetPos).m_60795_()) return;

        spawnVillager(serverLevel, feetPos, isPsycho);
    }

    /**
     * Builds the villager, tags it and places it at the centre of the block at feetPos. It is
     * added to the level only at the end, after its data, profession and name are set. A null from
     * the entity type's factory aborts the spawn silently.
     */
    private static void spawnVillager(ServerLevel serverLevel, BlockPos feetPos, boolean isPsycho) {
        Villager villager = EntityType.f_20492_.m_20615_(serverLevel);
        if (villager == null) return;

        // In purge mode a psycho is always NORMAL; otherwise its type is rolled.
        if (isPsycho)
            PsychoDataUtil.setPsycho(villager, PurgeConfig.enabled
                    ? PsychoType.NORMAL
                    : PsychoType.rollSpawn(RANDOM));

        villager.getPersistentData().m_128379_("pv_wanderer", true);
        // Purge wanderers store a despawn time one day (24000 ticks) after spawning.
        if (PurgeConfig.enabled) villager.getPersistentData().m_128356_("pv_purge_despawn_time", serverLevel.m_46467_() + 24000L);

        villager.m_7678_(feetPos.m_123341_() + 0.5, feetPos.m_123342_(), feetPos.m_123343_() + 0.5, RANDOM.nextFloat() * 360f, 0f);
        villager.m_6518_(serverLevel, serverLevel.m_6436_(feetPos), MobSpawnType.EVENT, null, null);

        VillagerType biomeType = VillagerType.m_204073_(serverLevel.m_204166_(feetPos));
        VillagerProfession[] all = {
                VillagerProfession.f_35586_, VillagerProfession.f_35587_, VillagerProfession.f_35588_,
                VillagerProfession.f_35589_, VillagerProfession.f_35590_, VillagerProfession.f_35591_,
                VillagerProfession.f_35592_, VillagerProfession.f_35593_, VillagerProfession.f_35594_,
                VillagerProfession.f_35595_, VillagerProfession.f_35597_, VillagerProfession.f_35598_,
                VillagerProfession.f_35599_, VillagerProfession.f_35596_
        };
        // Keeps the villager data but sets the type from the biome at feetPos, and picks a
        // profession uniformly from the 14 in the array.
        villager.m_34375_(villager.m_7141_().m_35567_(biomeType).m_35565_(all[RANDOM.nextInt(all.length)]));
        EventListener.tryApplyNostalgicName(villager);
        VillagerNaming.assignName(villager);

        // Adding the villager last means the steps above have already run before it joins the
        // level.
        serverLevel.m_7967_(villager);
    }

    //up to six tries to place a wanderer in an enclosed underground spot near the player
    private static boolean trySpawnUndergroundWanderer(ServerLevel serverLevel, Player player, boolean isPsycho) {
        for (int i = 0; i < 6; i++) {
            // Distance is 20 to 59 blocks, with a fresh direction on each of the six tries. The
            // first spot found spawns the villager and ends the loop.
            int dist = 20 + RANDOM.nextInt(40);
            float angle = RANDOM.nextFloat() * (float) (Math.PI * 2.0);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);

            BlockPos.MutableBlockPos underground = findUndergroundPosition(serverLevel, x, z, player.m_20186_());
            if (underground == null) continue;

            BlockPos spawnPos = underground.m_7949_();
            spawnVillager(serverLevel, spawnPos, isPsycho);
            if (CommonConfig.DEBUG) LOGGER.warn("Spawned wanderer underground");
            return true;
        }
        return false;
    }

    private static BlockPos.MutableBlockPos findUndergroundPosition(Level level, int x, int z, double playerY) {
        // The vertical window runs from 16 below to 6 above the player, clipped to the level
        // bounds. Example: a player at y 40 gives rows 24 to 46, so nextInt draws from 23 values.
        int minY = Math.max(level.m_141937_() + 1, Mth.m_14107_(playerY) - 16);
        int maxY = Math.min(level.m_151558_() - 5, Mth.m_14107_(playerY) + 6);
        if (minY > maxY) return null;

        for (int attempt = 0; attempt < 128; ++attempt) {
            int y = minY + RANDOM.nextInt(maxY - minY + 1);
            BlockPos floor = new BlockPos(x, y - 1, z);
            BlockPos feet = new BlockPos(x, y, z);

            // A spot needs a solid floor, three cells from the feet upward that pass the state
            // test, and a solid block directly above them. Only a pocket exactly three blocks tall
            // qualifies.
            if (!isSolid(level, floor)) continue;
            if (!level.m_8055_(feet).m_60795_()) continue;
            if (!level.m_8055_(feet.m_7494_()).m_60795_()) continue;
            if (!level.m_8055_(feet.m_6630_(2)).m_60795_()) continue;
            if (!isSolid(level, feet.m_6630_(3))) continue; // avoid open caves / sky spots

            return feet.m_122032_();
        }

        return null;
    }

    private static boolean isSolid(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Solidity is judged by the state's test on its upward face at this position.
        return state.m_60783_(level, pos, Direction.UP);
    }

    // ─── Despawning ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onWandererPurgeTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (villager.m_9236_().f_46443_) return;
        if (!isWanderer(villager)) return;

        long gameTime = villager.m_9236_().m_46467_();
        if (gameTime % 1200L != 0L) return;  //check once every minute
        // Only wanderers on the 1200-tick boundary that isFarAndUntargeted accepts go on to the
        // 50% despawn roll.
        if (!isFarAndUntargeted(villager)) return;

        if (RANDOM.nextFloat() < 0.5f) {
            if (CommonConfig.DEBUG_LOG)
                LOGGER.debug("[WandererEventHandler] Wanderer {} despawned: too far from players", villager.m_7755_().getString());
            villager.m_146870_();
        }
    }

    /**
     * Returns true only when no counted player is within the weighted 64-block radius, no other
     * mob within 32 blocks has this villager as its m_5448_, and the villager's own m_5448_ is
     * null. With no counted players, the distance stays at MAX_VALUE and passes the first check.
     */
    public static boolean isFarAndUntargeted(Villager villager) {
        double nearestDistSq = Double.MAX_VALUE;
        for (Player player : villager.m_9236_().m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            double dx = villager.m_20185_() - player.m_20185_();
            double dz = villager.m_20189_() - player.m_20189_();
            double dy = villager.m_20186_() - player.m_20186_();
            // Vertical distance is weighted 2x when the villager is above the player and 4x when
            // below. Example: 20 below gives -80, squared 6400, which alone exceeds the threshold
            // of 4096 (64 squared).
            double weightedDy = dy * (dy > 0 ? 2 : 4);
            double dySq = weightedDy * weightedDy;
            nearestDistSq = Math.min(nearestDistSq, dx * dx + dz * dz + dySq);
        }
        if (nearestDistSq < 64 * 64) return false;

        boolean isTargeted = !villager.m_9236_().m_6443_(Mob.class,
                villager.m_20191_().m_82400_(32),
                mob -> mob != villager && mob.m_5448_() == villager
        ).isEmpty();
        if (isTargeted) return false;

        return villager.m_5448_() == null;
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private static List<Villager> nearbyWanderers(ServerLevel level, Entity entity, double radius) {
        // Searches the player's bounding box grown by the radius, keeping only villagers that
        // carry the wanderer tag.
        return level.m_6443_(Villager.class, entity.m_20191_().m_82400_(radius), WandererEventHandler::isWanderer);
    }

    public static boolean isWanderer(Villager villager) {
        // Reads the tag set in spawnVillager.
        return villager.getPersistentData().m_128471_("pv_wanderer");
    }
}
