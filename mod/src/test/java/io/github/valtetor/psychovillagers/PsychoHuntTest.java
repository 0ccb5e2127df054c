/*
 * Tests how psychos are made and how they hunt, break through blocks, get a second wind and lurk
 * at windows, each on a fresh TestHost. Each test sets the CommonConfig values it needs, builds
 * the scene with /time, /fill and /setblock, then ticks until a condition holds or a cap is
 * reached. summon finds the new villager by its block position, spawnPsycho picks the first
 * villager flagged serial_killer, and tickUntil ticks one at a time up to a cap and reports
 * whether the condition held. Sound, chat and network traffic are read from TestHost's output and
 * a StandInNetwork listener.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import io.github.valtetor.psychovillagers.client.ClientSoundUtil;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.server.PsychoLurkingGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoTypeUsageData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.network.StandInNetwork;

/** Psychos are made on spawn, hunt, break through, get a second wind and lurk at windows. */
class PsychoHuntTest {

    /** /summon at x 64 z (the block's centre); the villager that came. */
    private static Villager summon(TestHost host, int x, int z) {
        host.run("/summon minecraft:villager " + x + " 64 " + z);
        // Matches on block position, so it assumes no other villager stands on that block within
        // 64 blocks of the player.
        return host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(64)).stream()
                .filter(v -> v.m_20183_().equals(new BlockPos(x, 64, z))).findFirst().orElseThrow();
    }

    /** A psycho as /pv spawn makes it at the player (x 0.5, z 0.5; first murder 200 ticks on); the player then moves. */
    private static Villager spawnPsycho(TestHost host, String playerTo) {
        host.run("/pv spawn normal");
        // The player moves only after the spawn, so the psycho starts where the player stood.
        host.run("/tp Dev " + playerTo);
        return host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(64)).stream()
                .filter(PsychoHuntTest::psycho).findFirst().orElseThrow();
    }

    private static boolean psycho(Villager v) {
        // An absent serial_killer key reads as false, so an ordinary villager is not a psycho.
        return v.getPersistentData().m_128471_("serial_killer");
    }

    private static boolean tickUntil(TestHost host, int max, BooleanSupplier done) {
        // Checks before every tick, so a condition already true costs no ticks; the final check
        // makes a timeout return false.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
        return done.getAsBoolean();
    }

    private static void wall(TestHost host, String block) {
        // A stone or glass wall at x 3, z -3 to 3 and y 64 to 66, 21 blocks, between a psycho near
        // the origin and a target further east.
        host.run("/fill 3 64 -3 3 66 3 minecraft:" + block);
    }

    @Test
    void summonedVillagersAndBabiesBecomePsychosRareTypesOncePerWorld() {
        try (TestHost host = TestHost.start()) {
            // Chance 1 with the normal and kidnapper weights at 0 makes the first villager a
            // MIMIC; the second comes out NORMAL, because this world's mimic is already taken.
            CommonConfig.PSYCHO_CHANCE.set(1.0);
            CommonConfig.PSYCHO_TYPE_NORMAL_WEIGHT.set(0.0);
            CommonConfig.PSYCHO_TYPE_KIDNAPPER_WEIGHT.set(0.0);
            Villager first = summon(host, 3, 3);
            Villager second = summon(host, 5, 3);
            for (Villager v : List.of(first, second)) {
                // The face index must be set and lie in 0 to 11.
                int face = v.getPersistentData().m_128451_("pv_psycho_face");
                assertTrue(psycho(v) && v.m_8077_() && v.getPersistentData().m_128441_("pv_psycho_face")
                        && face >= 0 && face < 12, v.getPersistentData().toString());
            }
            assertEquals("MIMIC", first.getPersistentData().m_128461_("pv_psycho_type"));
            assertEquals("NORMAL", second.getPersistentData().m_128461_("pv_psycho_type"), "the mimic is taken in this world");
            // Saves the usage data into a new tag; its UsedTypes list holds string tags (NBT type
            // 8), and the first entry is MIMIC.
            CompoundTag saved = PsychoTypeUsageData.get(host.overworld()).m_7176_(new CompoundTag());
            assertEquals("MIMIC", saved.m_128437_("UsedTypes", 8).m_128778_(0));

            // The baby is created but never added to the world, and the event is posted directly
            // with first and second as parents.
            Villager baby = EntityType.f_20492_.m_20615_(host.overworld());
            baby.m_6863_(true);
            MinecraftForge.EVENT_BUS.post(new BabyEntitySpawnEvent(first, second, baby));
            assertTrue(psycho(baby) && baby.m_8077_(), baby.getPersistentData().toString());
        }
    }

    @Test
    void twoVillagersWithFoodAndAFreeBedBreedAPsychoBaby() {
        try (TestHost host = TestHost.start()) {
            // Chance 0 while the parents are summoned and 1 once the bed is in, so only the bred
            // baby can be a psycho.
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            Villager first = summon(host, 3, 0);
            Villager second = summon(host, 6, 0);
            host.run("/fill 3 64 4 5 64 4 minecraft:red_bed");
            CommonConfig.PSYCHO_CHANCE.set(1.0);
            first.m_35311_().m_19173_(new ItemStack(Items.f_42677_, 3));
            second.m_35311_().m_19173_(new ItemStack(Items.f_42619_, 12));
            // Up to 300 ticks for a third villager to appear within 64 blocks.
            assertTrue(tickUntil(host, 300, () -> host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(64)).size() == 3));
            Villager baby = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(64)).stream()
                    .filter(Villager::m_6162_).findFirst().orElseThrow();
            assertTrue(psycho(baby) && baby.m_8077_() && !psycho(first) && !psycho(second));
            // Each parent's first inventory slot must be empty after breeding.
            assertTrue(first.m_35311_().m_8020_(0).m_41619_() && second.m_35311_().m_8020_(0).m_41619_(), "the food is eaten");
        }
    }

    @Test
    void noPsychoWhenTheChanceIsZero() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            for (int i = 0; i < 12; i++) {
                // Twelve villagers along z 5, at x 0 to 11, none of them a psycho.
                assertFalse(psycho(summon(host, i, 5)));
            }
        }
    }

    @Test
    void atNightThePsychoStalksChasesAndKillsAVillagerAndTheClientLearnsOfTheChase() {
        List<PsychoCapabilitySyncPacket> synced = new ArrayList<>();
        // Collects every PsychoCapabilitySyncPacket sent while the test runs; it is removed in
        // finally so later tests don't collect into this list.
        Consumer<StandInNetwork.Delivery> listener = d -> {
            if (d.message() instanceof PsychoCapabilitySyncPacket p) synced.add(p);
        };
        StandInNetwork.addListener(listener);
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            // Time 21000 is night; the player moves to z 12, out of the way of the psycho and the
            // victim at 8, 0.
            host.run("/time set 21000");
            Villager psycho = spawnPsycho(host, "0 64 12");
            Villager victim = summon(host, 8, 0);
            assertTrue(tickUntil(host, 800, () -> !victim.m_6084_()), "the villager was killed");
            // Some packet must name this psycho as chasing, with the victim's id as its target.
            assertTrue(synced.stream().anyMatch(p -> p.entityId() == psycho.m_19879_() && p.isChasing()
                    && victim.m_20148_().equals(p.targetUUID())), synced.toString());
            host.tick(1);
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
            assertFalse(goal.isHunting());
            // After a villager kill the psycho rests 10 minutes, 10 × 1200 ticks, with 2 ticks of
            // slack for tick order.
            assertTrue(goal.getNextMurderAllowedAfterTick() >= host.overworld().m_46467_() + 10 * 1200 - 2,
                    "rests after a villager kill");
        } finally {
            StandInNetwork.removeListener(listener);
        }
    }

    @Test
    void noHuntWhenVillagersAreSwitchedOff() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            host.run("/time set 21000");
            host.run("/pv set psychosAttackVillagers false");
            Villager psycho = spawnPsycho(host, "0 64 12");
            Villager villager = summon(host, 8, 0);
            host.tick(400);
            // After 400 ticks the villager must be alive at full health and the psycho not
            // hunting.
            assertTrue(villager.m_6084_() && villager.m_21223_() == villager.m_21233_());
            assertFalse(PsychoKillerGoal.getKillerMurderGoal(psycho).isHunting());
        }
    }

    @Test
    void aFailedChaseEndsAtItsLimitAndRests() {
        try (TestHost host = TestHost.start()) {
            // Minimum and maximum both 3, so the rest after a failed chase is exactly 3 minutes.
            CommonConfig.FAILED_CHASE_REST_MIN.set(3);
            CommonConfig.FAILED_CHASE_REST_MAX.set(3);
            // The player stands at y 71 on top of a stone pillar, x 0, z 8, y 64 to 70, which the
            // psycho cannot climb.
            Villager psycho = spawnPsycho(host, "0 71 8");
            host.run("/fill 0 64 8 0 70 8 minecraft:stone");
            host.run("/pv force chase Dev");
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
            host.tick(1);
            assertTrue(goal.isChasing());
            long started = host.overworld().m_46467_();
            assertTrue(tickUntil(host, 400, () -> !goal.isChasing()));
            long ended = host.overworld().m_46467_();
            // At least 290 ticks pass between the start and end of the chase, showing it ran to
            // its limit rather than ending early.
            assertTrue(ended - started >= 290, "chased until the limit: " + (ended - started));
            // The next murder is allowed 3 × 1200 ticks after the chase ended, within 2 ticks.
            assertEquals(ended + 3 * 1200, goal.getNextMurderAllowedAfterTick(), 2);
            assertTrue(host.player.m_6084_() && psycho.m_21205_().m_41619_(), "weapon put away");
        }
    }

    @Test
    void aChaseEndingInAKillSendsItsEndMusicOnce() {
        try (TestHost host = TestHost.start()) {
            ClientSoundUtil.resetChaseAudio(); // the client's chase audio is static; start from none
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            CommonConfig.PSYCHO_DAMAGE_MULTIPLIER.set(5.0); // one blow kills, before the victim runs out of earshot
            Villager victim = summon(host, 3, 0);
            spawnPsycho(host, "0 64 0");
            host.run("/pv force chase nearest villagers");
            assertTrue(tickUntil(host, 400, () -> !victim.m_6084_()));
            host.tick(1);
            // Exactly one chase_end sound line in the captured output, so the end music is sent
            // once for the kill.
            assertEquals(1, TestHost.lines().stream().filter(l -> l.equals("[sound] psycho_villagers:chase_end")).count(),
                    TestHost.output());
        }
    }

    @Test
    void aClosedDoorBetweenTheChasingPsychoAndItsVictimIsBroken() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            host.run("/time set 21000");
            spawnPsycho(host, "0 64 8");
            Villager victim = summon(host, 4, 0);
            wall(host, "stone");
            // The lower and upper halves make a door in the wall at x 3, z 0, on the straight path
            // to the victim at 4, 0.
            host.run("/setblock 3 64 0 minecraft:oak_door[half=lower,facing=east]");
            host.run("/setblock 3 65 0 minecraft:oak_door[half=upper,facing=east]");
            assertTrue(tickUntil(host, 700, () -> host.overworld().m_8055_(new BlockPos(3, 64, 0)).m_60795_()),
                    "door broken");
            assertTrue(host.overworld().m_8055_(new BlockPos(3, 65, 0)).m_60795_());
            // Door breaking plays the zombie's wooden-door-break sound.
            assertTrue(TestHost.output().contains("[sound] minecraft:entity.zombie.break_wooden_door"), TestHost.output());
            assertTrue(tickUntil(host, 300, () -> !victim.m_6084_()), "and the victim reached");
        }
    }

    @Test
    void aPsychoStuckBehindGlassMinesIt() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            host.run("/time set 21000");
            spawnPsycho(host, "0 64 8");
            summon(host, 6, 0);
            wall(host, "glass");
            // Up to 600 ticks until both blocks of the glass column at x 3, z 0, y 64 and 65 are
            // air.
            assertTrue(tickUntil(host, 600, () -> host.overworld().m_8055_(new BlockPos(3, 65, 0)).m_60795_()
                    && host.overworld().m_8055_(new BlockPos(3, 64, 0)).m_60795_()), "a way through the glass");
            // The glass block at y 66, touching the column, goes too, while glass three blocks
            // away at z 3 stays.
            assertTrue(host.overworld().m_8055_(new BlockPos(3, 66, 0)).m_60795_(), "the touching glass went with it");
            assertTrue(host.overworld().m_8055_(new BlockPos(3, 65, 3)).m_60713_(Blocks.f_50058_));
        }
    }

    @Test
    void doorsStayWhenDoorBreakingIsOff() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            CommonConfig.PSYCHO_DOOR_BREAK.set(false);
            host.run("/time set 21000");
            spawnPsycho(host, "0 64 8");
            Villager victim = summon(host, 4, 0);
            wall(host, "stone");
            host.run("/setblock 3 64 0 minecraft:oak_door[half=lower,facing=east]");
            host.run("/setblock 3 65 0 minecraft:oak_door[half=upper,facing=east]");
            host.tick(600);
            // With door breaking off, after 600 ticks the door's lower half is still in place and
            // the victim is alive.
            assertTrue(host.overworld().m_8055_(new BlockPos(3, 64, 0)).m_60713_(Blocks.f_50154_));
            assertTrue(victim.m_6084_());
        }
    }

    @Test
    void aChasingPsychoClimbsTheLadderToAPlayerUpstairs() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            Villager psycho = spawnPsycho(host, "6 68 0");
            // A stone block, x 4 to 8, z -2 to 2, y 64 to 67, with the player on top at 6, 68, 0
            // and a ladder column on its west face at x 3.
            host.run("/fill 4 64 -2 8 67 2 minecraft:stone");
            host.run("/fill 3 64 0 3 67 0 minecraft:ladder");
            host.run("/pv force chase Dev");
            // Within 200 ticks the psycho must be on top (y 68 or more) and past the ladder (x
            // over 4).
            assertTrue(tickUntil(host, 200, () -> psycho.m_20186_() >= 68 && psycho.m_20185_() > 4), "upstairs: " + psycho);
        }
    }

    @Test
    void aPsychoThatWalksIntoABoatBreaksIt() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            host.run("/time set 21000");
            Villager psycho = spawnPsycho(host, "0 64 12");
            summon(host, 6, 0);
            // The boat sits at x 3 on the path between the psycho near the origin and the victim
            // at 6, 0.
            host.run("/summon minecraft:boat 3 64 0.5");
            Boat boat = host.overworld().m_45976_(Boat.class, host.player.m_20191_().m_82400_(64)).get(0);
            // Up to 600 ticks for the boat to be removed; the psycho must then not be riding, and
            // the zombie door-break sound must have played.
            assertTrue(tickUntil(host, 600, boat::m_213877_), "the boat it got into is broken");
            assertFalse(psycho.m_20159_());
            assertTrue(TestHost.output().contains("[sound] minecraft:entity.zombie.break_wooden_door"), TestHost.output());
        }
    }

    @Test
    void aPlayersLethalHitIsCancelledOnceAndThePsychoTurnsOnHim() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = spawnPsycho(host, "0 64 3");
            // 201 ticks takes the psycho past its first murder time, 200 ticks after the spawn.
            host.tick(201);
            // At 5 health, the player's 50-point blow would kill, but the psycho must survive at
            // full health and chase the player.
            psycho.m_21153_(5f);
            psycho.m_6469_(host.player.m_269291_().m_269075_(host.player), 50f);
            host.tick(1);
            assertTrue(psycho.m_6084_());
            assertEquals(psycho.m_21233_(), psycho.m_21223_());
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(psycho);
            assertTrue(goal.isChasing() && goal.getCurrentTarget() == host.player);

            // Waits 11 ticks, then hits again; this time the blow must kill.
            host.tick(11);
            psycho.m_6469_(host.player.m_269291_().m_269075_(host.player), 50f);
            assertTrue(psycho.m_21224_(), "only once: the hunted attacker's blow kills it");
        }
    }

    @Test
    void noSecondWindWhenSwitchedOff() {
        try (TestHost host = TestHost.start()) {
            // With the second wind off, the first 50-point blow from the player kills.
            CommonConfig.PSYCHO_SECOND_WIND.set(false);
            Villager psycho = spawnPsycho(host, "0 64 3");
            host.tick(201);
            psycho.m_6469_(host.player.m_269291_().m_269075_(host.player), 50f);
            assertTrue(psycho.m_21224_());
        }
    }

    /** A planked hut around the player with one glass window east; a psycho (murder still far off) outside. */
    private static Villager hutAndLurker(TestHost host) {
        // A 7 × 7 plank shell, y 64 to 66, hollowed to 5 × 5, with a plank roof at y 67 and a
        // glass window at 3, 65, 0 on the east side.
        host.run("/fill -3 64 -3 3 66 3 minecraft:oak_planks");
        host.run("/fill -2 64 -2 2 66 2 minecraft:air");
        host.run("/fill -3 67 -3 3 67 3 minecraft:oak_planks");
        host.run("/setblock 3 65 0 minecraft:glass");
        // Chance 1 with the mimic and kidnapper weights at 0 makes the villager at 14, 0 a normal
        // psycho.
        CommonConfig.PSYCHO_CHANCE.set(1.0);
        CommonConfig.PSYCHO_TYPE_MIMIC_WEIGHT.set(0.0);
        CommonConfig.PSYCHO_TYPE_KIDNAPPER_WEIGHT.set(0.0);
        Villager psycho = summon(host, 14, 0);
        // tonight's lurk roll came out active
        psycho.getPersistentData().m_128356_("pv_lurk_roll_day", 0);
        psycho.getPersistentData().m_128379_("pv_lurk_active", true);
        // Time 14000 is night, when the lurk can begin.
        host.run("/time set 14000");
        return psycho;
    }

    private static boolean lurking(Villager v) {
        // True when a PsychoLurkingGoal is among the goals the stream yields.
        return v.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() instanceof PsychoLurkingGoal);
    }

    @Test
    void atNightThePsychoStandsAtTheWindowAndStaresIn() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = hutAndLurker(host);
            // Up to 200 ticks to come within x 6.5 of the window, then 60 ticks to settle.
            assertTrue(tickUntil(host, 200, () -> psycho.m_20185_() < 6.5), "came to the window");
            host.tick(60);
            double x = psycho.m_20185_();
            for (int i = 0; i < 100; i++) {
                host.tick(1);
                // For 100 ticks the psycho must not move, must stay outside the wall (x over 3.5)
                // and on the window's row (z 0.5), with the angle at 90, toward the west.
                assertTrue(lurking(psycho) && psycho.m_20185_() == x && psycho.m_20185_() > 3.5
                        && Math.abs(psycho.m_20189_() - 0.5) < 0.01, "stands at " + psycho.m_20182_());
                assertEquals(90f, psycho.f_20885_, 1f, "staring west at the glass");
            }
        }
    }

    @Test
    void noLurkingWhileThePlayerStandsCloseInSight() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = hutAndLurker(host);
            // The player at 9, 64, 0 stands between the hut and the psycho, close and in sight,
            // and the psycho must not lurk in any of 200 ticks.
            host.run("/tp Dev 9 64 0");
            for (int i = 0; i < 200; i++) {
                host.tick(1);
                assertFalse(lurking(psycho));
            }
        }
    }

    @Test
    void theFirstNightIsRolled() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = hutAndLurker(host);
            psycho.getPersistentData().m_128473_("pv_lurk_roll_day"); // as summoned on day 0: never rolled
            // Two ticks are enough for the night's roll to store a roll day again.
            host.tick(2);
            assertTrue(psycho.getPersistentData().m_128441_("pv_lurk_roll_day"));
        }
    }

    @Test
    void thePsychoLurksInTheMinuteBeforeItsNightAttack() {
        try (TestHost host = TestHost.start()) {
            // Chance 1, so the night attack is scheduled, and its time is stored in
            // pv_night_attack_time.
            CommonConfig.PSYCHO_NIGHT_ATTACK_CHANCE.set(1.0);
            Villager psycho = hutAndLurker(host);
            psycho.getPersistentData().m_128379_("pv_lurk_active", false); // tonight's roll came out idle
            PsychoKillerGoal.getKillerMurderGoal(psycho).setNextMurderAllowedAfterTick(0); // rested
            long attack = psycho.getPersistentData().m_128454_("pv_night_attack_time");
            // Jumps to 600 ticks before the stored attack time; lurking must start within 20 ticks
            // even though tonight's roll came out idle.
            host.run("/time set " + (attack - 600));
            assertTrue(tickUntil(host, 20, () -> lurking(psycho)));
        }
    }
}
