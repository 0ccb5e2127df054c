/*
 * Drives the mod's purge night end to end through a TestHost. Each test switches the purge on in
 * PurgeConfig, starts a host and moves the day time with /time set, then advances ticks. It then
 * checks server state, such as saved objective data, night state, score and blocks, and what the
 * client side recorded in the host output, screen lines and HUD lines. PurgeConfig fields and the
 * objective HUD store are static and shared by every test, so restore puts them back after each
 * one. The helpers purge, nightWithObjective and lightNetherPortal build the common setups, and
 * try-with-resources closes each host.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.valtetor.psychovillagers.PurgeConfig.PurgeMode;
import io.github.valtetor.psychovillagers.block.PurgeObjectiveBlockEntity;
import io.github.valtetor.psychovillagers.client.hud.ObjectiveHudStore;
import io.github.valtetor.psychovillagers.client.screens.LoseScreen;
import io.github.valtetor.psychovillagers.server.PurgeEventHandler;
import io.github.valtetor.psychovillagers.server.PurgeEventHandler.PurgeObjectiveSavedData;
import io.github.valtetor.psychovillagers.server.PurgeScoreManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.fml.StandInLoader;

/**
 * The purge night with purification_night's part played by the test: it sets
 * PurgeConfig.enabled and mode as that mod's stand-in does, and puts them back afterwards.
 */
class PurgeTest {
    /**
     * Captured once when the class loads, before any test changes it, so restore can return
     * enabled to it. Mode has no captured value and is always put back to RANDOM.
     */
    private static final boolean ENABLED = PurgeConfig.enabled;
    private static final BlockPos OBJECTIVE = new BlockPos(10, 64, 10);

    /**
     * Runs after every test, passing or failing, so static config, the held key and the HUD store
     * cannot leak into the next test.
     */
    @AfterEach
    void restore() {
        PurgeConfig.enabled = ENABLED;
        PurgeConfig.mode = PurgeMode.RANDOM;
        PurgeConfig.portalSealed = false;
        PurgeConfig.won = false;
        PurgeConfig.isOver = false;
        StandInClient.holdPlayerListKey(false);
        ObjectiveHudStore.clear();
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * The config is set before the host starts, so the host sees the purge already on and in the
     * requested mode.
     */
    private static TestHost purge(PurgeMode mode) {
        PurgeConfig.enabled = true;
        PurgeConfig.mode = mode;
        return TestHost.start();
    }

    /** A village at OBJECTIVE, the night started and the first objective placed (every 200 ticks). */
    private static void nightWithObjective(TestHost host) {
        // The village goes at the same coordinates as OBJECTIVE, which is where the tests then
        // expect the objective block.
        host.run("/place structure minecraft:village_plains 10 64 10");
        host.run("/time set 13600");
        host.tick(200);
    }

    /** Lights a 2x3 obsidian frame at x 21..22, y 65..67, z 0. */
    private static void lightNetherPortal(TestHost host) {
        // The first fill makes a solid 4 by 5 obsidian slab at x 20..23, y 64..68. Hollowing its
        // inner 2 by 3 leaves the frame, and the fire at its lower corner lights it.
        host.run("/fill 20 64 0 23 68 0 minecraft:obsidian");
        host.run("/fill 21 65 0 22 67 0 minecraft:air");
        host.run("/setblock 21 65 0 minecraft:fire");
    }

    private static void use(TestHost host, BlockPos pos) {
        host.player.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
    }

    /**
     * Counts lines, not occurrences: a line holding part twice counts once, so each match stands
     * for one output event.
     */
    private static long count(String text, String part) {
        return text.lines().filter(l -> l.contains(part)).count();
    }

    @Test
    void sirenReachesThePlayerOnceInEachWindow() {
        try (TestHost host = purge(PurgeMode.RANDOM)) {
            host.tick(1); // a day time below 12000 clears the flag of an earlier window
            host.run("/time set 13350");
            host.tick(100);
            host.run("/time set 15000");
            host.tick(1); // day time passes 14000-22000, which clears the flag for the next window
            host.run("/time set 23050");
            host.tick(100);
            // Exactly two siren lines, one per window. The 100 ticks spent inside each window
            // would repeat the siren if the flag did not hold it to once.
            assertEquals(2, count(TestHost.output(), "[sound] psycho_villagers:siren"));
        }
    }

    @Test
    void noSirenWithoutThePurge() {
        try (TestHost host = TestHost.start()) {
            host.run("/time set 13350");
            host.tick(20);
            // Matches any line containing siren, a wider check than the exact sound line counted
            // in the test above.
            assertEquals(0, count(TestHost.output(), "siren"));
        }
    }

    @Test
    void purgePresetIsLiveNeverSavedAndTheUserValuesComeBack() {
        try (TestHost host = TestHost.start()) {
            try {
                CommonConfig.applyPurgeModeRuntime();
                // The preset is live in memory: chance 0.5 and a wanderer limit of 15.
                assertEquals(0.5, CommonConfig.PSYCHO_CHANCE.get());
                assertEquals(15, CommonConfig.WANDERER_SPAWN_LIMIT.get());
                // Setting a value writes the file. The file must then hold the user's value and
                // the pre-purge psychoChance of 0.1, never the preset's 0.5.
                host.run("/pv set coordinatedPsychos true");
                String file = Files.readString(host.dir.resolve("config/psycho_villagers-common.toml"));
                assertTrue(file.contains("coordinatedPsychos = true") && file.contains("psychoChance = 0.1")
                        && !file.contains("psychoChance = 0.5"), file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                // In finally so the preset is removed even when an assertion fails, because
                // CommonConfig values outlive the host.
                CommonConfig.resetToDefaultRuntime();
            }
            // After the reset psychoChance is back to the file's 0.1, while the user's
            // coordinatedPsychos = true is kept.
            assertEquals(0.1, CommonConfig.PSYCHO_CHANCE.get());
            assertTrue(CommonConfig.COORDINATED_PSYCHOS.get(), "a value the user set during the purge stays");
        }
    }

    @Test
    void reloadedConfigKeepsThePurgePresetOverTheFilesValues() throws IOException {
        try (TestHost host = TestHost.start()) {
            try {
                CommonConfig.applyPurgeModeRuntime();
                Path file = host.dir.resolve("config/psycho_villagers-common.toml");
                // The file is edited on disk and then reloaded. The live value must stay at the
                // preset's 0.5, and only the reset afterwards brings the file's 0.3 into effect.
                Files.writeString(file, Files.readString(file).replace("psychoChance = 0.1", "psychoChance = 0.3"));
                StandInLoader.reloadConfigs();
                assertEquals(0.5, CommonConfig.PSYCHO_CHANCE.get());
            } finally {
                CommonConfig.resetToDefaultRuntime();
            }
            assertEquals(0.3, CommonConfig.PSYCHO_CHANCE.get());
        }
    }

    @Test
    void nightPlacesAnObjectiveNearTheVillageAndDawnDecides() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            nightWithObjective(host);
            PurgeObjectiveSavedData data = PurgeObjectiveSavedData.get(host.overworld());
            assertEquals(ModBlocks.PURGE_OBJECTIVE.get(), host.overworld().m_8055_(OBJECTIVE).m_60734_());
            assertTrue(data.getPlaced().contains(OBJECTIVE.m_121878_()));
            assertEquals("ACTIVE", data.getNightState());
            // Twenty ticks from 22990 carry the day time to 23010. With nothing inserted, the
            // state goes from ACTIVE to FAILED.
            host.run("/time set 22990");
            host.tick(20);
            assertEquals("FAILED", data.getNightState());
        }
    }

    @Test
    void noVillageNoObjective() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            // An igloo in the same spot gives no village, so 200 ticks of night place no
            // objective.
            host.run("/place structure minecraft:igloo 10 64 10");
            host.run("/time set 13600");
            host.tick(200);
            assertTrue(PurgeObjectiveSavedData.get(host.overworld()).getPlaced().isEmpty());
        }
    }

    @Test
    void eyesOfEnderFillTheObjectiveAndDawnIsWon() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            nightWithObjective(host);
            lightNetherPortal(host);
            // Three of the four eyes needed, so the progress line reads 3 of 4. The fourth eye is
            // given and used next.
            host.run("/give Dev minecraft:ender_eye 3");
            use(host, OBJECTIVE);
            assertTrue(TestHost.output().contains("objective_progress[item.minecraft.ender_eye, 3, 4]"));
            host.run("/give Dev minecraft:ender_eye 1");
            use(host, OBJECTIVE);
            assertEquals(4, ((PurgeObjectiveBlockEntity) host.overworld().m_7702_(OBJECTIVE)).getInserted(Items.f_42545_));
            assertTrue(host.player.m_21205_().m_41619_());
            // A full objective does not win at once. It moves the night to AWAITING_DAWN, and the
            // win and the dawn chat line come within the following 1200 ticks.
            assertEquals(PurgeEventHandler.NightState.AWAITING_DAWN, PurgeEventHandler.getNightState());
            host.tick(1200);
            assertTrue(PurgeConfig.won);
            assertTrue(TestHost.output().contains("[chat] chat.psycho_villagers.purge.dawn_survived"));
        }
    }

    @Test
    void objectiveFilledTheNextMorningIsWonAtDawn() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            nightWithObjective(host);
            lightNetherPortal(host);
            // 25000 is past a whole 24000-tick day, so the fill happens on the next morning, after
            // the night itself. The win must still be recorded and the lose screen must not show.
            host.run("/time set 25000");
            host.tick(1);
            host.run("/give Dev minecraft:ender_eye 4");
            use(host, OBJECTIVE);
            assertEquals(PurgeEventHandler.NightState.AWAITING_DAWN, PurgeEventHandler.getNightState());
            host.tick(1200);
            assertTrue(PurgeConfig.won);
            assertFalse(Minecraft.m_91087_().f_91080_ instanceof LoseScreen);
        }
    }

    @Test
    void insertedEyesOutliveARestart(@TempDir Path dir) {
        // Set directly instead of through purge, because purge starts a host without this
        // directory.
        PurgeConfig.enabled = true;
        PurgeConfig.mode = PurgeMode.NORMAL;
        try (TestHost host = TestHost.start(dir)) {
            nightWithObjective(host);
            lightNetherPortal(host);
            host.run("/give Dev minecraft:ender_eye 3");
            use(host, OBJECTIVE);
        }
        try (TestHost host = TestHost.start(dir)) {
            // The count of 3 must come back in the second host, which only shares the directory
            // with the first.
            assertEquals(3, ((PurgeObjectiveBlockEntity) host.overworld().m_7702_(OBJECTIVE)).getInserted(Items.f_42545_));
        }
    }

    @Test
    void beforeTheNightOrThePortalOrWithTheWrongItemNothingCounts() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            host.run("/setblock 10 64 10 psycho_villagers:purge_objective");
            // Used before night: refused with the night-not-started message.
            use(host, OBJECTIVE);
            assertTrue(TestHost.output().contains("[actionbar] chat.psycho_villagers.purge.objective_night_not_started"));
            host.run("/time set 13600");
            host.tick(1);
            // At night but with no portal lit, the action bar shows the first task, the nether
            // one, instead of taking items.
            use(host, OBJECTIVE);
            assertTrue(TestHost.output().contains("[actionbar] 1. chat.psycho_villagers.purge.hud_task1_nether"));
            lightNetherPortal(host);
            host.run("/give Dev minecraft:stick");
            // With the portal lit, a stick is the wrong item: its count stays 1 and the progress
            // stays 0 of 4.
            use(host, OBJECTIVE);
            assertEquals(1, host.player.m_21205_().m_41613_());
            assertTrue(TestHost.output().contains("objective_progress[item.minecraft.ender_eye, 0, 4]"));
        }
    }

    @Test
    void portalsAreSealedNetherWithASpawnerEndWithGifts() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            lightNetherPortal(host);
            // Lighting in NORMAL mode replaces the fire cell and the top corner of the opening,
            // announces the seal in chat and sets portalSealed.
            assertEquals(Blocks.f_50085_, host.overworld().m_8055_(new BlockPos(21, 65, 0)).m_60734_());
            assertEquals(Blocks.f_50080_, host.overworld().m_8055_(new BlockPos(22, 67, 0)).m_60734_());
            assertTrue(TestHost.output().contains("[chat] chat.psycho_villagers.purge.nether_disabled"));
            assertTrue(PurgeConfig.portalSealed);

            // HARD mode and a cleared flag let the same world seal a second portal, this time the
            // End one.
            PurgeConfig.mode = PurgeMode.HARD;
            PurgeConfig.portalSealed = false;
            // Twelve frame blocks ring the 3 by 3 centre at x 29..31, z 29..31. Every frame gets
            // an eye except 28 64 30, so the single eye used there completes the ring.
            for (int i = -1; i <= 1; i++) {
                for (String cell : new String[] {(30 + i) + " 64 28", (30 + i) + " 64 32", "28 64 " + (30 + i), "32 64 " + (30 + i)}) {
                    host.run("/setblock " + cell + " minecraft:end_portal_frame[eye=" + !cell.equals("28 64 30") + "]");
                }
            }
            host.run("/give Dev minecraft:ender_eye");
            use(host, new BlockPos(28, 64, 30));
            // The centre 30 64 30 gets the same block as the nether portal's top corner, and two
            // item entities appear within 3 blocks of the player.
            assertEquals(Blocks.f_50080_, host.overworld().m_8055_(new BlockPos(30, 64, 30)).m_60734_());
            assertTrue(PurgeConfig.portalSealed);
            assertEquals(2, host.overworld().m_45976_(ItemEntity.class, host.player.m_20191_().m_82400_(3)).size());
            assertTrue(TestHost.output().contains("[actionbar] chat.psycho_villagers.purge.end_disabled"));
        }
    }

    @Test
    void scoreDrainsWithTimeAndMovesWithKillsAndDeath() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            host.run("/time set 13600");
            host.tick(1);
            // One tick into the night in NORMAL mode gives 3958. The next 1200 ticks drain 500, to
            // 3458.
            assertEquals(3958, PurgeScoreManager.liveScore(host.player));
            host.tick(1200);
            assertEquals(3458, PurgeScoreManager.liveScore(host.player));
            // In finally below as well, since this config value is shared across tests.
            CommonConfig.PSYCHO_SECOND_WIND.set(false); // a psycho's lethal hit should land the first time
            for (boolean psycho : new boolean[] {false, true}) {
                host.run("/summon minecraft:villager 2 64 2");
                Villager villager = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(5)).stream()
                        .filter(Villager::m_6084_).findFirst().orElseThrow();
                // The serial_killer flag in persistent data decides whether the summoned villager
                // counts as a psycho: false on the first pass, true on the second.
                villager.getPersistentData().m_128379_("serial_killer", psycho);
                villager.m_6469_(host.player.m_269291_().m_269075_(host.player), 1000F);
            }
            // Killing the plain villager costs 2500 and the psycho gives 500: 3458 - 2500 + 500 =
            // 1458.
            assertEquals(3458 - 2500 + 500, PurgeScoreManager.liveScore(host.player));
            host.run("/kill Dev");
            // Death costs 5000: 1458 - 5000 = -3542.
            assertEquals(1458 - 5000, PurgeScoreManager.liveScore(host.player));
        } finally {
            CommonConfig.PSYCHO_SECOND_WIND.set(true);
        }
    }

    @Test
    void lostNightShowsTheLoseScreenThenKillsWithoutRespawn() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            host.run("/time set 13600");
            host.tick(1);
            // Jumping from 13600 to 22990 and ticking past it, with nothing inserted, loses the
            // night.
            host.run("/time set 22990");
            host.tick(20);
            assertInstanceOf(LoseScreen.class, Minecraft.m_91087_().f_91080_);
            assertTrue(StandInClient.screenLines().contains("[gui.psycho_villagers.lose.skip]"));
            host.player.m_6469_(host.player.m_269291_().m_269075_(host.player), 5F);
            assertEquals(20F, host.player.m_21223_(), "no harm while the screen shows");
            assertTrue(StandInClient.click("gui.psycho_villagers.lose.skip"));
            // One tick lets the skip click take effect on the server before the death is checked.
            host.tick(1);
            assertTrue(host.player.m_21224_());
            assertTrue(StandInClient.screenLines().contains("deathScreen.title"));
            // The player who lost is shown the death screen with no respawn button.
            assertFalse(StandInClient.screenLines().contains("[deathScreen.respawn]"));
        }
    }

    @Test
    void deathTurnsTheScoreRedAndThePlayerWhoDidNotLoseRespawns() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            host.run("/time set 13600");
            host.tick(1);
            StandInClient.holdPlayerListKey(true);
            host.run("/kill Dev");
            host.tick(1);
            // -1042 is the starting 3958 minus the 5000 for death, and the score line turns red.
            assertEquals("chat.psycho_villagers.purge.hud_score[-1042] #FF5555", StandInClient.hudColourLines().get(0));
            assertTrue(StandInClient.click("deathScreen.respawn"));
            // Respawning leaves no screen open, unlike the lost night, where no respawn is
            // offered.
            assertNull(Minecraft.m_91087_().f_91080_);
        }
    }

    @Test
    void holdingThePlayerListKeyShowsTheObjectives() {
        try (TestHost host = purge(PurgeMode.NORMAL)) {
            host.run("/time set 13600");
            host.tick(1);
            // Until the key is held the HUD shows nothing. Holding it lists the score, the title
            // and the first task.
            assertTrue(StandInClient.hudLines().isEmpty());
            StandInClient.holdPlayerListKey(true);
            assertEquals(java.util.List.of("chat.psycho_villagers.purge.hud_score[3958]", "chat.psycho_villagers.purge.hud_title",
                    "chat.psycho_villagers.purge.hud_task1_nether"), StandInClient.hudLines());
        }
    }

    @Test
    void randomModeHasNoObjectivesHud() {
        try (TestHost host = purge(PurgeMode.RANDOM)) {
            host.run("/time set 13600");
            host.tick(1);
            StandInClient.holdPlayerListKey(true);
            // In RANDOM mode even the held key shows no lines, not even the score.
            assertTrue(StandInClient.hudLines().isEmpty());
        }
    }

    @Test
    void villagersStopAndLookEastAtSunrise() {
        try (TestHost host = purge(PurgeMode.RANDOM)) {
            host.run("/summon minecraft:villager 5 64 5");
            Villager villager = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(10)).get(0);
            host.run("/time set 22990");
            // Twenty-five ticks from 22990 reach 23015.
            host.tick(25);
            // Facing east is -90 degrees, or the same angle a turn on, such as 270.
            assertEquals(270F, (villager.f_20885_ % 360 + 360) % 360, 0.01F);
            assertTrue(villager.m_21573_().m_26571_());
        }
    }
}
