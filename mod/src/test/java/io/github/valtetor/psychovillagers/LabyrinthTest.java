/*
 * Tests the kidnapper psycho and its labyrinth, starting a fresh TestHost in a temporary directory
 * for each test and driving it with commands and fixed tick counts. Results are read from the
 * encounter that LabyrinthSavedData stores for the player, from entities in the labyrinth level
 * and from TestHost's captured output. The config written before start sets the psycho chance to
 * zero, so the only psychos are those spawned through /pv. One static setup loads
 * LabyrinthExtraInventory while the "mods" property names both inventory mods.
 * CommonConfig.IS_DEBUG is a static flag that enter() switches on, so it is put back after every
 * test.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.valtetor.psychovillagers.client.PsychoHeadExplosionCache;
import io.github.valtetor.psychovillagers.labyrinth.KidnappedFollowGoal;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthEncounter;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthExtraInventory;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthManager;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthSavedData;
import lain.mods.cos.api.CosArmorAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import top.theillusivec4.curios.api.CuriosApi;

/** The kidnapper, the labyrinth encounter and the rescued villager. */
class LabyrinthTest {

    /** The mods' ids are read once, when LabyrinthExtraInventory loads. */
    @BeforeAll
    static void curiosAndCosmeticArmorLoaded() throws Exception {
        // Keeps the earlier value so that only the class load below sees the two mod ids; the
        // property is set back straight after.
        String before = System.getProperty("mods", "");
        System.setProperty("mods", "curios,cosmeticarmorreworked");
        // Passing true to Class.forName runs the class's static initialiser now, while the
        // property names both mods; if the class is already initialised, the call does not run it
        // again.
        Class.forName(LabyrinthExtraInventory.class.getName(), true, LabyrinthTest.class.getClassLoader());
        System.setProperty("mods", before);
    }

    private static final boolean DEBUG = CommonConfig.IS_DEBUG;

    @AfterEach
    void debugBack() {
        CommonConfig.IS_DEBUG = DEBUG;
    }

    /** A host whose villagers are never psychos by chance. */
    private static TestHost start(Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before TestHost.start so the host reads psychoChance 0.0 from the file at
        // start-up; savedDataSurvivesARestart reuses this same file for its second host.
        Files.writeString(dir.resolve("config/psycho_villagers-common.toml"), "[psycho_chances]\n\tpsychoChance = 0.0\n");
        return TestHost.start(dir);
    }

    private static LabyrinthEncounter encounter(TestHost host) {
        // Gives null once the encounter has ended, which several tests assert after a win, an
        // escape or a loss.
        return LabyrinthSavedData.get(host.overworld()).encounters().get(host.player.m_20148_());
    }

    private static boolean inLabyrinth(TestHost host) {
        return LabyrinthDimension.isLabyrinth(host.player.m_9236_());
    }

    private static List<Villager> villagers(ServerLevel level, double x, double z, double r) {
        // The box covers y 0 to 320, so any height in a square of side 2r counts, and the
        // predicate accepts every villager.
        return level.m_6443_(Villager.class, new net.minecraft.world.phys.AABB(x - r, 0, z - r, x + r, 320, z + r), v -> true);
    }

    /** A kidnapper chasing its nearest villager, ticked until it has carried the villager off. */
    private static Villager kidnap(TestHost host) {
        // The villager summoned at x 5 is the victim; after 200 ticks of chasing it should be
        // carried off, leaving the kidnapper as the only villager within 64 blocks, which get(0)
        // then returns.
        host.run("/summon minecraft:villager 5 64 0");
        host.run("/pv spawn kidnapper");
        host.run("/pv force chase nearest villagers");
        host.tick(200);
        return villagers(host.overworld(), 0, 0, 64).get(0);
    }

    /** Enters through the debug command (the nearest kidnapper is the original). */
    private static LabyrinthEncounter enter(TestHost host) {
        CommonConfig.IS_DEBUG = true;
        // The command's result is 1 on success; the encounter is then looked up again from the
        // saved data.
        assertEquals(1, host.run("/pv labyrinth enter"));
        return encounter(host);
    }

    @Test
    void chasingKidnapperCarriesTheVillagerOff(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            Villager kidnapper = kidnap(host);
            assertEquals(1, villagers(host.overworld(), 0, 0, 64).size(), "the victim is gone from the world");
            // The carried victim is held as a compound in the kidnapper's persistent data; the
            // failure message prints that data.
            CompoundTag carried = kidnapper.getPersistentData().m_128469_("pv_kidnapped_villager");
            assertFalse(carried.m_128456_(), kidnapper.getPersistentData().toString());
            assertEquals(1, LabyrinthManager.getKidnapCount(kidnapper));
            // Only a text search of the player's persistent data, so the marker may sit at any
            // depth in it.
            assertTrue(host.player.getPersistentData().toString().contains("kidnapper_first_missing"));
        }
    }

    @Test
    void normalPsychoKillsWithoutCarrying(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            host.run("/summon minecraft:villager 5 64 0");
            host.run("/pv spawn normal");
            host.run("/pv force chase nearest villagers");
            host.tick(200);
            // A normal psycho kills instead, so one villager, the psycho, is left, and it carries
            // no victim.
            List<Villager> left = villagers(host.overworld(), 0, 0, 64);
            assertEquals(1, left.size());
            assertFalse(left.get(0).getPersistentData().m_128441_("pv_kidnapped_villager"));
        }
    }

    @Test
    void lethalHitTakesThePlayerInAndKillingTheCopyWins(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            // Three diamonds to show that the held inventory is taken on entry, kept in the
            // encounter and handed back on a win.
            host.run("/give Dev minecraft:diamond 3");
            host.run("/pv spawn kidnapper");
            host.run("/pv force chase Dev");
            // Up to 80 rounds of 5 ticks, 400 ticks in all, stopping as soon as the player is in
            // the labyrinth.
            for (int i = 0; i < 80 && !inLabyrinth(host); i++) host.tick(5);
            assertTrue(inLabyrinth(host), TestHost.output());
            assertTrue(TestHost.output().contains("[title] gui.psycho_villagers.kidnapped"));
            LabyrinthEncounter encounter = encounter(host);
            // The first stored entry is rebuilt into a stack, and its count must be the 3 diamonds
            // given.
            assertEquals(3, ItemStack.m_41712_(encounter.inventory.m_128728_(0)).m_41613_());
            assertTrue(host.player.m_150109_().m_36056_().m_41619_(), "enters empty-handed");
            ServerLevel labyrinth = LabyrinthManager.getLevel(host.server);
            assertTrue(LabyrinthCopy.isCopy(labyrinth.m_8791_(encounter.copyId)));

            // The player is in the labyrinth here, so the nearest villager is the kidnapper's copy
            // there.
            host.run("/kill @e[type=minecraft:villager,sort=nearest,limit=1]");
            host.tick(100);
            assertFalse(inLabyrinth(host));
            // The win sends the player back to the return point saved in the encounter.
            assertEquals(encounter.returnX, host.player.m_20185_());
            assertEquals(Items.f_42415_, host.player.m_150109_().m_8020_(0).m_41720_());
            assertNull(encounter(host));
            // The original kidnapper is looked up in the overworld; by then the encounter is
            // already gone, so the test uses its saved fields.
            Villager original = (Villager) host.overworld().m_8791_(encounter.originalId);
            assertTrue(original.m_21525_(), "the original is back, frozen");
            // The head explosion waits LabyrinthManager.HEAD_EXPLOSION_DELAY_TICKS; after that the
            // client cache holds the original's id and the original is dead.
            host.tick(LabyrinthManager.HEAD_EXPLOSION_DELAY_TICKS);
            assertTrue(PsychoHeadExplosionCache.contains(encounter.originalId), "the client got the head explosion");
            assertFalse(original.m_6084_());
        }
    }

    @Test
    void playersLethalHitOnTheChasingKidnapperAlsoTakesHimIn(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            host.run("/pv spawn kidnapper");
            Villager kidnapper = villagers(host.overworld(), 0, 0, 8).get(0);
            // Nineteen hits, 11 ticks apart, while the kidnapper is not chasing; these must not
            // take the player in.
            for (int i = 0; i < 19; i++) {
                host.player.m_5706_(kidnapper);
                host.tick(11);
            }
            assertFalse(inLabyrinth(host), "hits outside its chase only provoke it");
            host.run("/pv force chase Dev");
            // Once the chase is forced, a single further hit takes the player in, and the
            // encounter records that the player provoked it.
            host.player.m_5706_(kidnapper);
            assertTrue(inLabyrinth(host));
            assertTrue(encounter(host).playerProvoked);
        }
    }

    @Test
    void firstDoorLightsTheLampsAndBlocksStay(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            LabyrinthEncounter encounter = enter(host);
            ServerLevel labyrinth = LabyrinthManager.getLevel(host.server);
            // The first stored lamp position; its lit property starts false.
            BlockPos lamp = BlockPos.m_122022_(encounter.lampPositions[0]);
            assertFalse(labyrinth.m_8055_(lamp).m_61143_(RedstoneLampBlock.f_55654_));
            BlockPos floor = host.player.m_20183_().m_7495_();
            // Breaking the block under the player must fail, and the block must still be there.
            assertFalse(host.player.breakBlock(floor));
            assertFalse(labyrinth.m_8055_(floor).m_60795_(), "the labyrinth's blocks can't be broken");

            // Using the block at 33, 65, 0 opens the first door.
            host.player.useItemOn(new BlockPos(33, 65, 0), Direction.UP, InteractionHand.MAIN_HAND);
            // After 10 ticks the lamp is still off; 11 more, 21 in all, and both the encounter
            // flag and the lamp are on.
            host.tick(10);
            assertFalse(labyrinth.m_8055_(lamp).m_61143_(RedstoneLampBlock.f_55654_), "the lamps light a second later");
            host.tick(11);
            assertTrue(encounter.lightsOn);
            assertTrue(labyrinth.m_8055_(lamp).m_61143_(RedstoneLampBlock.f_55654_));
        }
    }

    @Test
    void blocksBreakOutsideTheLabyrinth(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            // Control case: the same break call succeeds in the overworld and leaves air.
            host.run("/setblock 3 64 3 minecraft:stone");
            assertTrue(host.player.breakBlock(new BlockPos(3, 64, 3)));
            assertTrue(host.overworld().m_8055_(new BlockPos(3, 64, 3)).m_60795_());
        }
    }

    @Test
    void exitRoomIsAnEscape(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            LabyrinthEncounter encounter = enter(host);
            // Teleports to the centre of the exit room's bounds; Locale.ROOT keeps the decimal
            // point a dot whatever the default locale is.
            host.run(String.format(java.util.Locale.ROOT, "/tp Dev %.1f 65 %.1f",
                    (encounter.exitMinX + encounter.exitMaxX) / 2, (encounter.exitMinZ + encounter.exitMaxZ) / 2));
            // One tick is enough for the escape to end the encounter and send the player out.
            host.tick(1);
            assertFalse(inLabyrinth(host));
            assertNull(encounter(host));
            assertTrue(TestHost.output().contains("[chat] ???: chat.psycho_villagers.labyrinth."), TestHost.output());
        }
    }

    @Test
    void losingKillsThePlayerAsTheOriginal(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            LabyrinthEncounter encounter = enter(host);
            // The copy's name is read before the kill, because the encounter and copy end with the
            // player's death.
            String name = ((Villager) LabyrinthManager.getLevel(host.server).m_8791_(encounter.copyId)).m_7755_().getString();
            host.run("/kill Dev");
            assertNull(encounter(host));
            // The death message must name the copy as the mob that killed Dev.
            assertTrue(TestHost.output().contains("death.attack.mob[Dev, " + name + "]"), TestHost.output());
            assertFalse(inLabyrinth(host));
        }
    }

    @Test
    void restoreInventoryEndsTheEncounterWithCuriosAndCosmetics(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            // Curios slot 1 and cosmetic armor slot 0 are filled before entry, and entering must
            // empty both.
            CuriosApi.slots(host.player).setStackInSlot(1, new ItemStack(Items.f_42415_));
            CosArmorAPI.getCAStacks(host.player.m_20148_()).setStackInSlot(0, new ItemStack(Items.f_42616_));
            enter(host);
            assertTrue(CuriosApi.slots(host.player).getStackInSlot(1).m_41619_());
            assertTrue(CosArmorAPI.getCAStacks(host.player.m_20148_()).getStackInSlot(0).m_41619_());

            // The debug command ends the encounter and puts both stacks back in their own slots.
            assertEquals(1, host.run("/pv labyrinth restoreInventory"));
            assertTrue(TestHost.output().contains("commands.psycho_villagers.inventory_restored"));
            assertFalse(inLabyrinth(host));
            assertEquals(Items.f_42415_, CuriosApi.slots(host.player).getStackInSlot(1).m_41720_());
            assertEquals(Items.f_42616_, CosArmorAPI.getCAStacks(host.player.m_20148_()).getStackInSlot(0).m_41720_());
            // Empties both slots again so that the items don't remain in them after the test.
            CuriosApi.slots(host.player).setStackInSlot(1, ItemStack.f_41583_);
            CosArmorAPI.getCAStacks(host.player.m_20148_()).setStackInSlot(0, ItemStack.f_41583_);
        }
    }

    @Test
    void savedDataSurvivesARestart(@TempDir Path dir) throws Exception {
        // Not try-with-resources, because this host is closed halfway and a second host opens the
        // same directory.
        TestHost host = start(dir);
        LabyrinthEncounter encounter = enter(host);
        host.run("/kill @e[type=minecraft:villager,sort=nearest,limit=1]");
        host.tick(100);
        // The win leaves one head explosion pending in the saved data, since the test closes the
        // host without waiting for the delay.
        assertEquals(1, LabyrinthSavedData.get(host.overworld()).pendingExplosions().size());
        host.close();
        // The config file from start(dir) is already in the directory, so TestHost.start is called
        // directly.
        try (TestHost again = TestHost.start(dir)) {
            List<LabyrinthSavedData.PendingExplosion> pending = LabyrinthSavedData.get(again.overworld()).pendingExplosions();
            assertEquals(1, pending.size());
            assertEquals(encounter.originalId, pending.get(0).psychoId);
        }
    }

    @Test
    void openingTheDoorFreesTheKidnappedVillagerWhoThanks(@TempDir Path dir) throws Exception {
        try (TestHost host = start(dir)) {
            // Kidnapping first means the encounter also holds a copy of the kidnapped villager,
            // which starts frozen.
            kidnap(host);
            LabyrinthEncounter encounter = enter(host);
            ServerLevel labyrinth = LabyrinthManager.getLevel(host.server);
            Villager kidnapped = (Villager) labyrinth.m_8791_(encounter.kidnappedCopyId);
            assertTrue(kidnapped.m_21525_());
            // the room's door is 3 blocks from its centre, toward the maze
            int dx = (int) Math.signum(Math.round(33 - kidnapped.m_20185_())) * 3;
            int dz = (int) Math.signum(Math.round(33 - kidnapped.m_20189_())) * 3;
            // For example, a room centre at x 3.5: 33 - 3.5 = 29.5 rounds to 30, its sign is 1, so
            // dx is 3 and the door lies 3 blocks toward x 33; a centre already at 33 gives 0.
            BlockPos door = BlockPos.m_274561_(kidnapped.m_20185_() + dx, 65, kidnapped.m_20189_() + dz);
            // The far door mirrors the near one through 32 on the axis that moved (x 6 becomes 58)
            // and takes 33 on the other axis.
            BlockPos farDoor = new BlockPos(dx != 0 ? 64 - door.m_123341_() : 33, 65, dz != 0 ? 64 - door.m_123343_() : 33);

            // Opening a door that far away must not free the villager.
            host.player.useItemOn(farDoor, Direction.UP, InteractionHand.MAIN_HAND);
            assertFalse(kidnapped.getPersistentData().m_128471_("pv_kidnapped_released"), "a door far away frees no one");
            // dx / 3 and dz / 3 are -1, 0 or 1, so the player stands one block past the door on
            // the side away from the room.
            host.run(String.format(java.util.Locale.ROOT, "/tp Dev %d 65 %d", door.m_123341_() + dx / 3, door.m_123343_() + dz / 3));
            host.player.useItemOn(door, Direction.UP, InteractionHand.MAIN_HAND);
            assertTrue(kidnapped.getPersistentData().m_128471_("pv_kidnapped_released"));
            // Release adds a KidnappedFollowGoal among the villager's goals; after 10 ticks it
            // must be closer to the player than before.
            assertTrue(kidnapped.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof KidnappedFollowGoal));
            double before = kidnapped.m_20280_(host.player);
            host.tick(10);
            assertTrue(kidnapped.m_20280_(host.player) < before, "it follows the player");

            // Leaving puts the rescued villager in the overworld within 4 blocks of the
            // kidnapper's original position, tagged pv_rescued_villager.
            host.run("/pv labyrinth leave");
            host.run("/give Dev psycho_villagers:notepad 1");
            Villager rescued = villagers(host.overworld(), encounter.originalX, encounter.originalZ, 4).stream()
                    .filter(v -> v.getPersistentData().m_128471_("pv_rescued_villager")).findFirst().orElseThrow();
            // Clears earlier output so that only this interaction's thanks can match.
            TestHost.clearOutput();
            host.player.m_36157_(rescued, InteractionHand.MAIN_HAND);
            assertTrue(TestHost.output().contains("quote.psycho_villagers.rescued_villager_thanks"), TestHost.output());
            // The gift must land in inventory slot 1.
            assertFalse(host.player.m_150109_().m_8020_(1).m_41619_(), "the thank-you gift");
        }
    }
}
