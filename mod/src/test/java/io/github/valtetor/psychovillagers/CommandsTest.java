/*
 * Drives the /pv and /psychovillagers commands through TestHost, as the player Dev or as the
 * console, and checks each command's integer result, the chat lines it prints and the world or
 * config state it changes. A result of 1 means success and 0 a refusal or failure, except where a
 * command returns a count, such as force chase. Helpers list villagers within 64 blocks of the
 * player and place plain villagers directly. Tests that change static flags or private static
 * fields restore them in finally blocks, so later tests in the same JVM start from the usual
 * state.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.server.BloodManager;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.server.PsychoLurkingGoal;
import io.github.valtetor.psychovillagers.server.SuspiciousNightActivityGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

/** The subcommands of /psychovillagers and its alias /pv (ModCommands). */
class CommandsTest {

    private static List<Villager> villagers(TestHost host) {
        return host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(64));
    }

    /** A plain villager placed directly, so no spawn roll can make it a psycho. */
    private static Villager villagerAt(TestHost host, double x, double z) {
        // Building and adding the entity directly skips the spawn path; the assigned name is what
        // the ispsycho chat lines print.
        Villager villager = new Villager(EntityType.VILLAGER, host.overworld());
        villager.moveTo(x, 64, z, 0, 0);
        VillagerNaming.assignName(villager);
        host.overworld().m_7967_(villager);
        return villager;
    }

    @Test
    void spawnMakesANamedPsychoAtThePlayerWithItsKillerGoal() {
        try (TestHost host = TestHost.start()) {
            host.run("/tp Dev 5 64 7");
            // Each spawn returns 1, and spawnBaby goes through the long root, so both roots reach
            // the same subcommands.
            assertEquals(1, host.run("/pv spawn kidnapper"));
            assertEquals(1, host.run("/psychovillagers spawnBaby mimic"));
            List<Villager> spawned = villagers(host);
            assertEquals(2, spawned.size());
            for (Villager villager : spawned) {
                // Teleporting to whole numbers puts the player at 5.5, 7.5, and both spawns land
                // exactly at the player.
                assertEquals(5.5, villager.getX());
                assertEquals(7.5, villager.getZ());
                assertTrue(villager.m_8077_(), "named");
                assertTrue(PsychoKillerGoal.getKillerMurderGoal(villager) != null, "killer goal");
            }
            // Age 0 marks the adult and -24000 the baby, which is how the two spawns are told
            // apart.
            Villager kidnapper = spawned.stream().filter(v -> v.m_146764_() == 0).findFirst().orElseThrow();
            Villager baby = spawned.stream().filter(v -> v.m_146764_() == -24000).findFirst().orElseThrow();
            assertEquals(PsychoType.KIDNAPPER, PsychoDataUtil.getPsychoType(kidnapper));
            assertEquals(PsychoType.MIMIC, PsychoDataUtil.getPsychoType(baby));
            // The nearest villager's saved data must carry the pv_psycho_type key.
            host.run("/data get entity @e[type=villager,limit=1,sort=nearest]");
            assertTrue(TestHost.output().contains("pv_psycho_type:\""), TestHost.output());
        }
    }

    @Test
    void fromTheConsoleAPlayerIsRequired() {
        try (TestHost host = TestHost.start()) {
            // The console has no player, so spawn is refused with 0 and nothing is spawned.
            assertEquals(0, host.console("/pv spawn normal"));
            assertTrue(TestHost.output().contains("A player is required to run this command here"), TestHost.output());
            assertTrue(villagers(host).isEmpty());
        }
    }

    @Test
    void setTellsOperatorsIsSavedAndGetListsIt() throws Exception {
        // The host is declared outside the try-with-resources so its directory can still be read
        // after the host is closed.
        TestHost host = TestHost.start();
        try (host) {
            assertEquals(1, host.console("/pv set psychosAttackAnimals false"));
            assertTrue(TestHost.output().contains("[chat] [Server: commands.psycho_villagers.set_value[psychosAttackAnimals, false]]"),
                    TestHost.output());
            // get succeeds and prints every value on one chat line.
            assertEquals(1, host.run("/psychovillagers get"));
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.values[false, true, true, false, true]"),
                    TestHost.output());
        }
        // The changed value must be written to the common config file in the host directory.
        String saved = Files.readString(host.dir.resolve("config/psycho_villagers-common.toml"));
        assertTrue(saved.contains("psychosAttackAnimals = false"), saved);
    }

    @Test
    void ispsychoAnswersForTheNearestVillagerOrNone() {
        try (TestHost host = TestHost.start()) {
            Villager plain = villagerAt(host, 10.5, 0.5);
            host.run("/pv spawn normal");
            Villager psycho = villagers(host).stream().filter(PsychoDataUtil::isPsycho).findFirst().orElseThrow();

            // With no arguments the nearest villager is the psycho spawned at the player's
            // position.
            assertEquals(1, host.run("/pv ispsycho"));
            // At 10 64 0 the nearest is the plain villager at 10.5, 0.5, which also gives 1; at 30
            // 64 0 no villager is found and the result is 0.
            assertEquals(1, host.run("/pv ispsycho at 10 64 0"));
            assertEquals(0, host.run("/pv ispsycho at 30 64 0"));
            // The three chat lines must appear in the order the commands ran: psycho, plain
            // villager, then none.
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.is_psycho[" + psycho.getName().getString() + "]\n"
                    + "[chat] commands.psycho_villagers.is_not_psycho[" + plain.getName().getString() + "]\n"
                    + "[chat] commands.psycho_villagers.no_villager"), TestHost.output());
        }
    }

    @Test
    void negativeRangeIsRefusedByTheArgumentBound() {
        try (TestHost host = TestHost.start()) {
            villagerAt(host, 2.5, 0.5);
            // The range argument has a lower bound of 0, so -1 fails while parsing and the command
            // never runs.
            assertEquals(0, host.run("/pv ispsycho nearest -1"));
            assertTrue(TestHost.output().contains("Double must not be less than 0.0, found -1.0"), TestHost.output());
            assertFalse(TestHost.output().contains("is_not_psycho"), TestHost.output());
        }
    }

    @Test
    void forceChaseSetsEveryPsychoOnItsNearestVillagerAndCountsThem() {
        try (TestHost host = TestHost.start()) {
            host.run("/pv spawn normal");
            host.run("/pv spawn kidnapper");
            Villager victim = villagerAt(host, 3.5, 0.5);
            // The result counts the psychos set chasing: two, each aimed at the nearest villager,
            // the victim at 3.5, 0.5.
            assertEquals(2, host.run("/pv force chase nearest villagers"));
            for (Villager villager : villagers(host)) {
                if (villager == victim) continue;
                PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(villager);
                assertTrue(goal.isChasing());
                assertSame(victim, goal.getCurrentTarget());
            }
            // Naming a player switches every psycho to stalking that player.
            assertEquals(1, host.run("/pv force stalking Dev"));
            villagers(host).stream().filter(PsychoDataUtil::isPsycho).map(PsychoKillerGoal::getKillerMurderGoal)
                    .forEach(goal -> assertTrue(goal.isStalking() && goal.getCurrentTarget() == host.player));
        }
    }

    @Test
    void clearBloodAndClearCorpsesEmptyTheWorld() {
        try (TestHost host = TestHost.start()) {
            for (int x = 0; x < 3; x++) {
                BloodManager.addBloodAt(host.overworld(), new BlockPos(x, 64, 0));
            }
            host.run("/summon psycho_villagers:villager_corpse 2 64 2");
            host.run("/summon psycho_villagers:cow_corpse 3 64 3");
            // The client blood map holds the three positions before clearing.
            assertEquals(3, BloodManager.clientBloodMap.size());

            assertEquals(1, host.run("/pv clearBlood"));
            assertEquals(1, host.run("/pv clearCorpses"));
            // Each clear reports its count: three blood positions and two corpses.
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.cleared_blood[3]"), TestHost.output());
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.cleared_corpses[2]"), TestHost.output());
            assertTrue(BloodManager.clientBloodMap.isEmpty());
            // After clearing, only the player remains within 64 blocks.
            assertEquals(1, host.overworld().m_6249_(null, host.player.m_20191_().m_82400_(64), e -> true).size());
        }
    }

    @Test
    void triggerParanoiaSchedulesTheEvent100TicksAhead() {
        try (TestHost host = TestHost.start()) {
            // Ticking first moves game time past 0, so the check shows the schedule counts from
            // the current time.
            host.tick(30);
            long now = host.overworld().m_46467_();
            assertEquals(1, host.run("/pv trigger paranoia"));
            assertEquals(now + 100, PlayerDataUtil.getNextParanoidEventTime(host.player));
        }
    }

    @Test
    void debugToolsRunOnlyInDebugMode() throws Exception {
        // The static flag is saved so the finally can restore it whatever the test does.
        boolean before = CommonConfig.IS_DEBUG;
        try (TestHost host = TestHost.start()) {
            CommonConfig.IS_DEBUG = false;
            // With debug off both debug commands return 0 and leave the day time at 0.
            assertEquals(0, host.run("/pv debug runSusNightActivity"));
            assertEquals(0, host.run("/pv debug"));
            assertEquals(0, host.overworld().m_46468_());

            CommonConfig.IS_DEBUG = true;
            assertEquals(1, host.run("/pv debug runSusNightActivity"));
            // In debug mode runSusNightActivity sets the day time to 13500.
            assertEquals(13500, host.overworld().m_46468_());
            // Bare /pv debug toggles debug mode, here off, as both the debug_off message and the
            // flag show.
            assertEquals(1, host.run("/pv debug"));
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.debug_off"), TestHost.output());
            assertFalse(CommonConfig.IS_DEBUG);
            assertEquals(0, host.run("/pv labyrinth enter"));
        } finally {
            CommonConfig.IS_DEBUG = before;
            // Reflection zeroes each goal's private static debugForceUntilGameTime so no forced
            // activity carries into later tests.
            for (Class<?> goal : List.of(SuspiciousNightActivityGoal.class, PsychoLurkingGoal.class)) {
                var field = goal.getDeclaredField("debugForceUntilGameTime");
                field.setAccessible(true);
                field.setLong(null, 0L);
            }
        }
    }

    @Test
    void restoreInventoryWithNoSavedInventory() {
        try (TestHost host = TestHost.start()) {
            // With nothing saved, restoreInventory returns 0 and reports no_saved_inventory.
            assertEquals(0, host.run("/pv labyrinth restoreInventory"));
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.no_saved_inventory"), TestHost.output());
        }
    }

    @Test
    void bothRootsNeedPermissionLevel2() {
        try (TestHost host = TestHost.start()) {
            // Removing Dev's operator status drops the permission level; the output is cleared so
            // only the two refused commands' text is checked.
            host.run("/deop Dev");
            TestHost.clearOutput();
            assertEquals(0, host.run("/psychovillagers get"));
            assertEquals(0, host.run("/pv get"));
            assertFalse(TestHost.output().contains("commands.psycho_villagers.values"), TestHost.output());
            // The refused command fails while parsing and shows the error marker after "pv get"
            // instead of listing values.
            assertTrue(TestHost.output().contains("[chat] pv get<--[HERE]"), TestHost.output());
        }
    }
}
