/*
 * Decides on the server when to spawn a headless villager at a door near a player, checked at the
 * start phase of each server tick. In debug mode it tries every 15 seconds and clears the shared
 * isVillagerSpawned flag after a 15-second cooldown; otherwise, every 30 seconds, it visits each
 * level during night time, keeps a per-player next-spawn time in PlayerDataUtil, and spawns only
 * once that time has passed, a villager PsychoDataUtil marks as a serial killer is nearby and the
 * player is inside. While the static flag is set, no villager is spawned for any player in any
 * level.
 */
package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpawnScheduler {
    /**
     * Read once when the class loads, so later changes to the config value are not seen here.
     */
    private static final boolean IS_DEBUG = CommonConfig.DEBUG;
    /**
     * Night is the inclusive range 12500 to 23000 within each 24000-tick day.
     */
    private static final long NIGHT_START = 12500;
    private static final long NIGHT_END = 23000;
    /**
     * 72000 ticks, an hour of real time at 20 ticks per second.
     */
    private static final long ONE_HOUR_TICKS = 20 * 60 * 60;
    private static final long ONE_DAY_TICKS = 20 * 60 * 20;
    private static final double SPAWN_CHANCE = 0.3;

    private static final Random RNG = new Random();

    public static final int SPAWN_CD_DEBUG = 20 * 15; // 15 sec
    public static boolean isVillagerSpawned = false;
    public static long spawnCdDebug = SPAWN_CD_DEBUG;

    private static final int TICKS_BETWEEN_CHECKS = 20 * 30;

    /**
     * Shared by both modes; debug mode tests it with == against 300, the normal path with <
     * against 600.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;

        tickCounter++;

        // Counts down from 300 each tick after a debug-mode or normal spawn; the flag is cleared
        // here only in debug mode.
        if (isVillagerSpawned && IS_DEBUG) {
            spawnCdDebug--;

            if (spawnCdDebug <= 0)
                isVillagerSpawned = false;
        }

        if (IS_DEBUG) {
            if (tickCounter == SPAWN_CD_DEBUG) {
                tickCounter = 0;

                for (ServerLevel world : event.getServer().m_129785_()) {
                    for (ServerPlayer player : world.m_6907_()) {
                        // Tested per player, so a pass spawns at most one villager, for the first
                        // player whose surroundings allow it.
                        if (!isVillagerSpawned) {
                            HeadlessVillagerEntity villager = SpawnUtil.spawnHeadlessVillagerAtDoor(world, player);
                            isVillagerSpawned = villager != null;

                            if (isVillagerSpawned) {
                                ServerSoundUtil.playEntitySound(villager, ModSounds.VILLAGER_OPEN_THE_NOOR_ID);
                                spawnCdDebug = SPAWN_CD_DEBUG;
                            }
                        }
                    }
                }
            }

            return;
        }

        // spawnCheck
        if (tickCounter < TICKS_BETWEEN_CHECKS) return;
        tickCounter = 0;

        for (ServerLevel world : event.getServer().m_129785_()) {
            long time = world.m_46468_();
            // For example, a time of 62000 gives 62000 % 24000 = 14000, inside the night window;
            // 60000 gives 12000, still before it.
            long timeOfDay = time % ONE_DAY_TICKS;

            if (timeOfDay >= NIGHT_START && timeOfDay <= NIGHT_END) {
                for (ServerPlayer player : world.m_6907_()) {
                    // Players marked as having opened the door are never scheduled or spawned for.
                    if (PlayerDataUtil.hasDoorOpened(player)) continue;

                    long lastSpawn = PlayerDataUtil.getLastSpawnTime(player);
                    long nextSpawn = PlayerDataUtil.getNextSpawnTime(player);

                    // If more than an hour of ticks has passed since the last spawn and no spawn is
                    // scheduled, the player is scheduled for the next night instead of spawning now.
                    boolean forceSpawn = lastSpawn != -1 && (time - lastSpawn) > ONE_HOUR_TICKS && nextSpawn == -1;

                    if (forceSpawn) {
                        rescheduleNextSpawnTime(player, world);
                        continue;
                    }

                    // With nothing scheduled, each check has a 30% chance to pick a time on the
                    // next night, so a spawn never happens on the night it is scheduled.
                    if (nextSpawn == -1) {
                        if (RNG.nextDouble() < SPAWN_CHANCE) {
                            rescheduleNextSpawnTime(player, world);
                        }
                    } else if (time >= nextSpawn) {
                        // Searches the player's bounding box grown by 80 blocks for villagers
                        // flagged as serial killers.
                        List<Entity> nearbyPsychoVillagers = player.m_284548_().m_6249_(player, player.m_20191_()
                                .m_82400_(16 * 5), e ->
                                e instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager));

                        if (nearbyPsychoVillagers.isEmpty()) {
                            // With no serial killer nearby the spawn is pushed to a random time on
                            // the following night.
                            rescheduleNextSpawnTime(player, world);
                        } else {
                            if (!isVillagerSpawned) {
                                // If the player is outside nothing changes, so each later check
                                // retries while the time stays past the scheduled one.
                                if (InsideCheckUtil.isPlayerInside(player)) {
                                    // The schedule is cleared before the spawn attempt, so it
                                    // stays cleared even when no door is found and spawning fails.
                                    PlayerDataUtil.setLastSpawnTime(player, time);
                                    PlayerDataUtil.setNextSpawnTime(player, -1);
                                    HeadlessVillagerEntity villager = SpawnUtil.spawnHeadlessVillagerAtDoor(world, player);
                                    isVillagerSpawned = villager != null;

                                    if (isVillagerSpawned) {
                                        ServerSoundUtil.playEntitySound(villager, ModSounds.VILLAGER_OPEN_THE_NOOR_ID);
                                        spawnCdDebug = SPAWN_CD_DEBUG;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: at time 30000, currentDay is 1, so with a random offset of 15000 (drawn from 12500
     * up to 22999) the result is 2 * 24000 + 15000 = 63000.
     */
    private static void rescheduleNextSpawnTime(ServerPlayer player, ServerLevel world) {
        long currentDay = world.m_46468_() / ONE_DAY_TICKS;
        long nextNightDay = currentDay + 1;
        long randomNightTick = NIGHT_START + RNG.nextInt((int) (NIGHT_END - NIGHT_START));
        long absoluteSpawnTime = nextNightDay * ONE_DAY_TICKS + randomNightTick;
        PlayerDataUtil.setNextSpawnTime(player, absoluteSpawnTime);
    }
}
