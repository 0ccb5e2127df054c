/*
 * Decides on each server tick when to spawn a headless visitor at a player's door. Only one
 * visitor is allowed at a time across the whole server, through the static isVillagerSpawned flag
 * and the visitor reference. In debug mode it ignores time of day and player data, and tries a
 * spawn every 300 ticks. Otherwise, every 600 ticks it checks each player during the night window
 * and keeps a per-player next spawn time in PlayerDataUtil. It spawns only when that time has
 * passed, a serial-killer villager is nearby and the player is inside.
 */
package io.github.valtetor.psychovillagers.common;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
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
     * Night window inside a 24000-tick day. The check treats both ends as inclusive.
     */
    private static final long NIGHT_START = 12500;
    private static final long NIGHT_END = 23000;

    /**
     * 72000 ticks is three 24000-tick days. After that age a recorded last spawn lets a player
     * skip the chance roll.
     */
    private static final long ONE_HOUR_TICKS = 72000;
    private static final long ONE_DAY_TICKS = 24000;

    /**
     * Chance per ordinary check that a player with nothing scheduled gets a night booked. For
     * example, the chance of still having no booking after 5 checks is 0.7^5 ≈ 0.17.
     */
    private static final double SPAWN_CHANCE = 0.3;
    private static final Random RNG = new Random();

    public static final int SPAWN_CD_DEBUG = 300;

    /**
     * Server-wide flag. While it is true, no new visitor spawns for any player in any level.
     */
    public static boolean isVillagerSpawned = false;
    /**
     * Debug-only countdown that clears isVillagerSpawned after 300 ticks, even if the visitor
     * still exists. It is reset to 300 on each successful spawn.
     */
    public static long spawnCdDebug = SPAWN_CD_DEBUG;
    /** The visitor last spawned; once it is gone the flag clears. */
    private static HeadlessVillagerEntity visitor;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the START phase is handled, so each server tick is processed once.
        if (event.phase != TickEvent.Phase.START) return;

        tickCounter++;

        if (visitor != null && visitor.m_213877_()) isVillagerSpawned = false;

        if (isVillagerSpawned && CommonConfig.IS_DEBUG) {
            spawnCdDebug--;
            if (spawnCdDebug <= 0) {
                isVillagerSpawned = false;
            }
        }

        if (CommonConfig.IS_DEBUG) {
            // This is an equality test and the counter is reset inside, so with debug on this
            // block runs once every 300 ticks.
            if (tickCounter == SPAWN_CD_DEBUG) {
                tickCounter = 0;
                for (ServerLevel world : event.getServer().m_129785_()) {
                    if (LabyrinthDimension.isLabyrinth(world)) continue;

                    for (ServerPlayer player : world.m_6907_()) {
                        // The flag is checked per player, so at most one spawn succeeds per pass.
                        // Players after that one are skipped.
                        if (!isVillagerSpawned) {
                            HeadlessVillagerEntity headless = visitor = SpawnUtil.spawnHeadlessVillagerAtDoor(world, player);
                            isVillagerSpawned = headless != null;
                            if (isVillagerSpawned) {
                                ServerSoundUtil.playEntitySound(headless, ModSounds.VILLAGER_OPEN_THE_NOOR_ID);
                                spawnCdDebug = SPAWN_CD_DEBUG;
                            }
                        }
                    }
                }
            }

            return;
        }

        // Ordinary checks run once every 600 ticks.
        if (tickCounter < TICKS_BETWEEN_CHECKS) return;
        tickCounter = 0;

        for (ServerLevel world : event.getServer().m_129785_()) {
            long time = world.m_46468_();
            // Example: a time of 50000 gives a timeOfDay of 2000, which is outside the window, so
            // this level is skipped.
            long timeOfDay = time % ONE_DAY_TICKS;

            if (timeOfDay < NIGHT_START || timeOfDay > NIGHT_END) continue;

            for (ServerPlayer player : world.m_6907_()) {
                // Players for whom hasDoorOpened is true are never scheduled or visited.
                if (PlayerDataUtil.hasDoorOpened(player)) continue;

                long lastSpawn = PlayerDataUtil.getLastSpawnTime(player);
                long nextSpawn = PlayerDataUtil.getNextSpawnTime(player);

                // -1 means no spawn recorded. A player whose last spawn is over three days old
                // and has no spawn scheduled gets a fresh night without the chance roll.
                boolean forceSpawn = lastSpawn != -1 && (time - lastSpawn > ONE_HOUR_TICKS);

                // When lastSpawn is -1, forceSpawn is false, so a player with no recorded spawn
                // goes through the chance roll instead.
                if (forceSpawn && nextSpawn == -1) {

                    //reroll
                    rescheduleNextSpawnTime(player, world);

                } else if (nextSpawn == -1) {
                    // With nothing scheduled, this roll repeats on every check until it succeeds.
                    // Success books a time on the next day's night.
                    if (RNG.nextDouble() < SPAWN_CHANCE) {
                        rescheduleNextSpawnTime(player, world);
                    }
                } else if (time >= nextSpawn) {
                    // The booked time has passed. It may have passed on an earlier check if the
                    // spawn was held back then.
                    List<Entity> nearbyPsychoVillagers = player.m_284548_().m_6249_(
                            player, player.m_20191_().m_82400_(80),
                            e -> e instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager)
                    );

                    // With no serial killer nearby, the visit is moved to the following day's
                    // night rather than retried tonight.
                    if (nearbyPsychoVillagers.isEmpty()) {
                        rescheduleNextSpawnTime(player, world);
                        continue;
                    }

                    // These cases leave the schedule as it is, so the spawn is tried again on the
                    // next check.
                    if (isVillagerSpawned || !InsideCheckUtil.isPlayerInside(player)) continue;

                    // Accept spawn
                    PlayerDataUtil.setLastSpawnTime(player, time); // update last spawn time to now
                    PlayerDataUtil.setNextSpawnTime(player, -1);   // reset future spawn

                    HeadlessVillagerEntity headless = visitor = SpawnUtil.spawnHeadlessVillagerAtDoor(world, player);
                    isVillagerSpawned = headless != null;
                    if (isVillagerSpawned) {
                        ServerSoundUtil.playEntitySound(headless, ModSounds.VILLAGER_OPEN_THE_NOOR_ID);
                        spawnCdDebug = SPAWN_CD_DEBUG;
                    }
                }
            }
        }
    }

    /**
     * Example: a world time of 50000 is day 2, so the next night is day 3. The result is 72000
     * plus a tick from 12500 to 22999, for example 72000 + 15000 = 87000. It always targets the
     * following day, even when called during tonight's window.
     */
    private static void rescheduleNextSpawnTime(ServerPlayer player, ServerLevel world) {
        long currentDay = world.m_46468_() / ONE_DAY_TICKS;
        long nextNightDay = currentDay + 1;
        long randomNightTick = NIGHT_START + RNG.nextInt((int)(NIGHT_END - NIGHT_START));
        long absoluteSpawnTime = nextNightDay * ONE_DAY_TICKS + randomNightTick;
        PlayerDataUtil.setNextSpawnTime(player, absoluteSpawnTime);
    }

    /**
     * 600 ticks between ordinary checks. tickCounter is also used by the debug branch.
     */
    private static final int TICKS_BETWEEN_CHECKS = 10 * 60;
    private static int tickCounter = 0;
}
