/*
 * Drives a running TestHost through commands and ticks to check corpses, burying, blood and the
 * headless villager's visit. Results come from the world's entities, from
 * BloodManager.clientBloodMap and from the text TestHost.output() collects. Most tests start one
 * host; the restart tests start two in turn on the same temp directory, so saved state is read
 * back. Shared helpers build repeatable scenes: psychoKillsVillager for a kill at 6 64 0, and
 * headlessAtTheDoor for a house, night and a scheduled visit. Config values and static flags are
 * set directly before the scene they affect.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.valtetor.psychovillagers.common.CorpseUtil;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.common.SpawnScheduler;
import io.github.valtetor.psychovillagers.entity.CowCorpseEntity;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.HorseCorpseEntity;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.server.BloodManager;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.StandInClient;

/** The headless villager at the door, corpses, burying, blood. */
class CorpseBloodTest {

    /**
     * Lists entities of the given type, skipping any whose m_213877_ returns true; the burying
     * test reads the same call to tell a buried corpse.
     */
    private static <T extends Entity> List<T> all(TestHost host, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : host.overworld().getAllEntities()) {
            if (type.isInstance(e) && !e.m_213877_()) out.add(type.cast(e));
        }
        return out;
    }

    /**
     * Ticks one at a time until the condition holds or max ticks pass. It never fails on its own,
     * so a scene that never happens shows up only in the caller's later assertions.
     */
    private static void tickUntil(TestHost host, BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
    }

    /** A psycho chases and kills a villager summoned at 6 64 0; returns the victim's name. */
    private static String psychoKillsVillager(TestHost host) {
        CommonConfig.PSYCHO_CHANCE.set(0.0); // the victim is not rolled a psycho itself
        host.run("/summon minecraft:villager 6 64 0");
        // The name is read before the psycho is spawned, so get(0) cannot pick the psycho.
        String name = VillagerData.getName(all(host, Villager.class).get(0));
        host.run("/pv spawn normal");
        host.run("/pv force chase nearest villagers");
        // Returns once a villager corpse exists, or after 1200 ticks at most.
        tickUntil(host, () -> !all(host, VillagerCorpseEntity.class).isEmpty(), 1200);
        return name;
    }

    @Test
    void villagerKilledByPsychoLeavesItsCorpse() {
        try (TestHost host = TestHost.start()) {
            String name = psychoKillsVillager(host);
            List<VillagerCorpseEntity> corpses = all(host, VillagerCorpseEntity.class);
            assertEquals(1, corpses.size());
            assertEquals(name, corpses.get(0).getVictimName());
            assertTrue(TestHost.output().contains("[sound] psycho_villagers:kill"), TestHost.output());
            // The corpse is checked as down only after 60 more ticks.
            host.tick(60);
            assertTrue(corpses.get(0).isCorpseDown());
        }
    }

    @Test
    void restartKeepsTheCorpseAndRemovesAReloadedHeadlessVillager(@TempDir Path dir) {
        String name;
        try (TestHost host = TestHost.start(dir)) {
            name = psychoKillsVillager(host);
            // A headless villager is summoned in the first run so the second run can show it is
            // loaded from the save and then removed.
            host.run("/summon psycho_villagers:headless_villager 6 64 -6");
            host.tick(60);
        }
        try (TestHost host = TestHost.start(dir)) {
            List<VillagerCorpseEntity> corpses = all(host, VillagerCorpseEntity.class);
            assertEquals(1, corpses.size());
            assertEquals(name, corpses.get(0).getVictimName());
            assertTrue(corpses.get(0).isCorpseDown());
            // On reload the headless villager is present once and is gone within 10 ticks, while
            // the corpse keeps its victim name and its down state.
            assertEquals(1, all(host, HeadlessVillagerEntity.class).size());
            host.tick(10);
            assertTrue(all(host, HeadlessVillagerEntity.class).isEmpty());
        }
    }

    @Test
    void otherKillsAsConfiguredAndNoPlayerCorpseWithTheCorpseMod() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.OTHER_KILL_CORPSES.set(true);
            host.run("/summon minecraft:cow 3 64 0");
            host.run("/summon minecraft:donkey -3 64 0");
            host.run("/kill @e[type=!minecraft:player]");
            host.run("/kill @s");
            // The cow and donkey die first, then the player. The two corpses counted are one cow
            // corpse and one player corpse, so the donkey leaves none.
            assertEquals(1, all(host, CowCorpseEntity.class).size());
            assertEquals(2, all(host, Entity.class).stream().filter(CorpseUtil::isCorpse).count());
            assertEquals(1, all(host, PlayerCorpseEntity.class).size());
        }
        // The mod is constructed once per process, so the flag it reads from ModList ("corpse") is set here.
        boolean corpseMod = ModMain.corpseModLoaded;
        // The flag is changed only for the second host and restored in finally, because later
        // tests in the same process read it too.
        ModMain.corpseModLoaded = true;
        try (TestHost host = TestHost.start()) {
            CommonConfig.OTHER_KILL_CORPSES.set(true);
            host.run("/kill @s");
            assertTrue(all(host, PlayerCorpseEntity.class).isEmpty());
        } finally {
            ModMain.corpseModLoaded = corpseMod;
        }
    }

    @Test
    void horseCorpseIsDrawnWithItsOverlay() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.OTHER_KILL_CORPSES.set(true);
            host.run("/summon minecraft:horse 3 64 0");
            host.run("/kill @e[type=minecraft:horse]");
            // renderEntity may return null, so a null result counts as failure before the drawn
            // types are searched for the overlay texture.
            var drawn = StandInClient.renderEntity(all(host, HorseCorpseEntity.class).get(0));
            assertTrue(drawn != null && drawn.drawnTypes().stream()
                    .anyMatch(t -> String.valueOf(t.texture()).equals("psycho_villagers:textures/horse_corpse_overlay.png")));
        }
    }

    @Test
    void noCorpsesWhenSwitchedOff() {
        try (TestHost host = TestHost.start()) {
            // With CORPSES off, no corpse appears even though OTHER_KILL_CORPSES is on, so the
            // first switch wins over the second.
            CommonConfig.CORPSES.set(false);
            CommonConfig.OTHER_KILL_CORPSES.set(true);
            host.run("/summon minecraft:cow 3 64 0");
            host.run("/kill @e[type=minecraft:cow]");
            host.run("/kill @s");
            assertEquals(0, all(host, Entity.class).stream().filter(CorpseUtil::isCorpse).count());
        }
    }

    @Test
    void corpseDespawnsAfterItsDays() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.CORPSES_DESPAWN.set(true);
            CommonConfig.CORPSE_DESPAWN_DAYS.set(1);
            host.run("/summon psycho_villagers:cow_corpse 3 64 0");
            // As if it died almost a day ago.
            all(host, CowCorpseEntity.class).get(0).setDeathTimestamp(host.overworld().m_46467_() - 23990);
            // With a one-day limit, the corpse survives at age 23995 ticks (after these 5) and is
            // gone at age 24005 (after 10 more), so the cutoff lies between those ages.
            host.tick(5);
            assertEquals(1, all(host, CowCorpseEntity.class).size());
            host.tick(10);
            assertTrue(all(host, CowCorpseEntity.class).isEmpty());
        }
    }

    @Test
    void shovelBuriesCorpseAndOtherItemsDoNothing() {
        try (TestHost host = TestHost.start()) {
            host.run("/summon psycho_villagers:villager_corpse 2 64 0");
            VillagerCorpseEntity corpse = all(host, VillagerCorpseEntity.class).get(0);
            host.run("/give @s minecraft:iron_sword");
            host.run("/give @s minecraft:iron_shovel");
            // The first interaction, made before f_35977_ is changed, must leave the corpse in
            // place.
            host.player.m_36157_(corpse, InteractionHand.MAIN_HAND);
            assertFalse(corpse.m_213877_());

            TestHost.clearOutput();
            // After f_35977_ is set to 1, the same interaction buries the corpse, which also plays
            // the gravel sound and spawns dirt particles.
            host.player.m_150109_().f_35977_ = 1;
            host.player.m_36157_(corpse, InteractionHand.MAIN_HAND);
            assertTrue(corpse.m_213877_());
            assertTrue(TestHost.output().contains("[sound] minecraft:block.gravel.break"), TestHost.output());
            assertTrue(TestHost.output().contains("[particles] minecraft:block minecraft:dirt x0"), TestHost.output());
        }
    }

    @Test
    void psychoHitSplattersBloodThatIsSavedSyncedReadAndScrubbed(@TempDir Path dir) {
        BlockPos spot;
        int count;
        try (TestHost host = TestHost.start(dir)) {
            psychoKillsVillager(host);
            // A kill by a psycho sends dust particles in a batch of 20 and leaves at least 3 blood
            // spots on the client.
            assertTrue(TestHost.output().contains("[particles] minecraft:dust x20"), TestHost.output());
            count = BloodManager.clientBloodMap.size();
            assertTrue(count >= 3, "client blood " + BloodManager.clientBloodMap);
            // Any spot will do; it is used below once for reading and once for scrubbing.
            spot = BloodManager.clientBloodMap.keySet().iterator().next();

            host.run("/give @s psycho_villagers:notepad");
            host.run("/give @s minecraft:brush");
            TestHost.clearOutput();
            // The interaction targets spot.m_7495_() on its UP face; with the notepad, it reports
            // the blood as just now.
            host.player.useItemOn(spot.m_7495_(), Direction.UP, InteractionHand.MAIN_HAND);
            assertTrue(TestHost.output().contains("chat.psycho_villagers.notes.blood.just_now"), TestHost.output());

            host.player.m_150109_().f_35977_ = 1;
            // After f_35977_ is set to 1, the same interaction removes exactly this spot from the
            // client map.
            host.player.useItemOn(spot.m_7495_(), Direction.UP, InteractionHand.MAIN_HAND);
            assertFalse(BloodManager.clientBloodMap.containsKey(spot));
        }
        try (TestHost host = TestHost.start(dir)) {
            // After the restart the client map holds count - 1 spots, so the scrub was saved and
            // synced; clearBlood then reports that same number.
            assertEquals(count - 1, BloodManager.clientBloodMap.size());
            host.run("/pv clearBlood");
            assertTrue(TestHost.output().contains("commands.psycho_villagers.cleared_blood[" + (count - 1) + "]"));
        }
    }

    @Test
    void hitUnderTwoDamageLeavesNoBlood() {
        try (TestHost host = TestHost.start()) {
            // A multiplier of 0.2 keeps the psycho's hits small; the test needs a hit (health
            // below max) but no dust and no blood.
            CommonConfig.PSYCHO_DAMAGE_MULTIPLIER.set(0.2);
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            host.run("/summon minecraft:villager 6 64 0");
            Villager victim = all(host, Villager.class).get(0);
            host.run("/pv spawn normal");
            host.run("/pv force chase nearest villagers");
            // Waits for the first hit, then 40 ticks more so that blood from any hit would have
            // shown.
            tickUntil(host, () -> victim.m_21223_() < victim.m_21233_(), 1200);
            host.tick(40);
            assertTrue(victim.m_21223_() < victim.m_21233_(), "not hit: " + all(host, Villager.class));
            assertFalse(TestHost.output().contains("minecraft:dust"), TestHost.output());
            assertTrue(BloodManager.clientBloodMap.isEmpty());
        }
    }

    @Test
    void atMostTheLimitOldestFirstOut() {
        try (TestHost host = TestHost.start()) {
            // Makes 513 additions at (i % 32, 64, i / 32): i = 0 gives (0, 64, 0) and i = 512
            // gives (0, 64, 16). The map keeps 512, dropping the first and keeping the last, so
            // the oldest goes out first.
            for (int i = 0; i <= 512; i++) {
                BloodManager.addBloodAt(host.overworld(), new BlockPos(i % 32, 64, i / 32));
            }
            assertEquals(512, BloodManager.clientBloodMap.size());
            assertFalse(BloodManager.clientBloodMap.containsKey(new BlockPos(0, 64, 0)));
            assertTrue(BloodManager.clientBloodMap.containsKey(new BlockPos(0, 64, 16)));
        }
    }

    @Test
    void rainWashesOpenBloodButNotRoofed() {
        try (TestHost host = TestHost.start()) {
            // Stone at y 66 roofs the spot at (0, 64, -5), and 40 open spots lie along z 5. After
            // 1500 ticks of rain the roofed spot stays and the total is below 41, so at least one
            // open spot was washed away.
            host.run("/setblock 0 66 -5 minecraft:stone");
            BlockPos roofed = new BlockPos(0, 64, -5);
            BloodManager.addBloodAt(host.overworld(), roofed);
            for (int i = 0; i < 40; i++) BloodManager.addBloodAt(host.overworld(), new BlockPos(i, 64, 5));
            host.run("/weather rain");
            host.tick(1500);
            assertTrue(BloodManager.clientBloodMap.containsKey(roofed));
            assertTrue(BloodManager.clientBloodMap.size() < 41, "" + BloodManager.clientBloodMap);
        }
    }

    /**
     * A roofed house with a chest and a west-facing door at 3 64 0, a psycho 40 blocks off that does
     * not go for players, night, and the player's visit scheduled for now. The spawned flag lives for
     * the process (a visitor left in an earlier test's world keeps it), so each test starts as a fresh
     * server run.
     */
    private static HeadlessVillagerEntity headlessAtTheDoor(TestHost host) {
        SpawnScheduler.isVillagerSpawned = false;
        // A solid block of planks, hollowed to a 5x5 room two blocks high, leaves one-block walls
        // and a roof at y 66. The door sits in the east wall at x 3.
        host.run("/fill -3 64 -3 3 66 3 minecraft:oak_planks");
        host.run("/fill -2 64 -2 2 65 2 minecraft:air");
        host.run("/setblock 3 64 0 minecraft:oak_door[facing=west,half=lower]");
        host.run("/setblock 3 65 0 minecraft:oak_door[facing=west,half=upper]");
        host.run("/setblock -2 64 -2 minecraft:chest");
        host.run("/pv set psychosAttackPlayers false");
        // The player stands 40 blocks off while the psycho spawns, so it appears there, then
        // returns inside the house.
        host.run("/tp @s 40 64 40");
        host.run("/pv spawn normal");
        host.run("/tp @s -1 64 2");
        host.run("/time set 13000");
        // Night at 13000, and the player's next spawn time set to that same tick, make the visit
        // due at once; up to 600 ticks are allowed for it.
        PlayerDataUtil.setNextSpawnTime(host.player, 13000);
        tickUntil(host, () -> !all(host, HeadlessVillagerEntity.class).isEmpty(), 600);
        host.tick(2);
        List<HeadlessVillagerEntity> headless = all(host, HeadlessVillagerEntity.class);
        assertEquals(1, headless.size());
        // An x above 4 puts the visitor east of the door at x 3, outside the wall.
        assertTrue(headless.get(0).m_20185_() > 4, "outside: " + headless.get(0));
        assertTrue(TestHost.output().contains("[sound] psycho_villagers:villager_open_the_noor"), TestHost.output());
        return headless.get(0);
    }

    @Test
    void headlessVillagerAtTheDoorIsRevealedWalksInAndDropsTheNotepad() {
        try (TestHost host = TestHost.start()) {
            HeadlessVillagerEntity headless = headlessAtTheDoor(host);
            assertFalse(headless.isVisible);

            TestHost.clearOutput();
            // Using the door's lower half makes the visitor visible, marks the door as opened in
            // player data and gives 20 dust particles.
            host.player.useItemOn(new BlockPos(3, 64, 0), Direction.UP, InteractionHand.MAIN_HAND);
            assertTrue(headless.isVisible);
            assertTrue(PlayerDataUtil.hasDoorOpened(host.player));
            assertTrue(TestHost.output().contains("[particles] minecraft:dust x20"), TestHost.output());

            // 125 ticks later the visitor has walked inside (x below 3), lies in the SLEEPING
            // pose, has spoken one of two lines and has dropped a notepad item.
            host.tick(125);
            assertTrue(headless.m_20185_() < 3, "inside: " + headless);
            assertEquals(Pose.SLEEPING, headless.m_20089_());
            assertTrue(TestHost.output().contains("[sound] psycho_villagers:villager_how_bad_is_it")
                    || TestHost.output().contains("[sound] psycho_villagers:do_you_have_any_ibuprofen"), TestHost.output());
            assertTrue(all(host, ItemEntity.class).stream()
                    .anyMatch(e -> e.m_32055_().m_150930_(ModItems.NOTEPAD.get())));
        }
    }

    @Test
    void doorOpenedByItsUpperHalfFromJustInsideRevealsIt() {
        try (TestHost host = TestHost.start()) {
            HeadlessVillagerEntity headless = headlessAtTheDoor(host);
            // From just inside the door at x 2, the upper half at y 65 also counts as the door.
            host.run("/tp @s 2 64 0");
            host.player.useItemOn(new BlockPos(3, 65, 0), Direction.UP, InteractionHand.MAIN_HAND);
            assertTrue(headless.isVisible);
        }
    }

    @Test
    void visitScheduledAfterThreeQuietDaysComes() {
        try (TestHost host = TestHost.start()) {
            headlessAtTheDoor(host);
            host.tick(1200);
            // At tick 109000, 96000 ticks after the first visit at 13000, and with the next spawn
            // time set to that tick, a second visitor arrives within 600 ticks.
            host.run("/time set 109000");
            PlayerDataUtil.setNextSpawnTime(host.player, 109000);
            host.tick(600);
            assertEquals(1, all(host, HeadlessVillagerEntity.class).size());
        }
    }

    @Test
    void doorNeverOpenedRemovesItAndTheNextVisitComes() {
        try (TestHost host = TestHost.start()) {
            headlessAtTheDoor(host);
            // After 1200 ticks with the door never used, the visitor has been removed.
            host.tick(1200);
            assertTrue(all(host, HeadlessVillagerEntity.class).isEmpty());

            // Setting the next spawn time to the current m_46468_ value brings the next visitor
            // within 600 ticks.
            PlayerDataUtil.setNextSpawnTime(host.player, host.overworld().m_46468_());
            host.tick(600);
            assertEquals(1, all(host, HeadlessVillagerEntity.class).size());
        }
    }
}
