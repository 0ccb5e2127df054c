/*
 * Runs villager behaviour that the mod changes through mixins: each @Test passes the name of a
 * static companion method to TestHost.withMixins, and that method starts its own host or hosts.
 * Hosts set CommonConfig.PSYCHO_CHANCE to zero after start, so only villagers spawned through /pv
 * are psychos. Results are read from the host's captured chat output, from gossip totals and from
 * the text that StandInClient prints for a rendered entity.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.server.SuspiciousNightActivityGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.StandInClient;

/** The jobs that run through the mod's mixins, in the game as the example starts it. */
class MixinJobsTest {

    /** A host whose villagers are psychos only when spawned as one. */
    private static TestHost start() {
        TestHost host = TestHost.start();
        // Set after the host starts, so it applies to villagers spawned from here on.
        CommonConfig.PSYCHO_CHANCE.set(0.0);
        return host;
    }

    private static List<Villager> villagers(TestHost host) {
        // Searches a box around the player grown by 64 blocks on every side.
        return host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(64));
    }

    private static Villager psycho(TestHost host) {
        // The first psycho in that box; orElseThrow fails the test when there is none.
        return villagers(host).stream().filter(PsychoDataUtil::isPsycho).findFirst().orElseThrow();
    }

    /** What the console's render prints after the entity: its model's hidden parts and the crossed-arms item. */
    private static String leftOut(Entity entity) {
        return StandInClient.leftOut(entity, StandInClient.renderEntity(entity));
    }

    @Test
    void psychoDeathMessages() throws Throwable {
        // The string must match the companion method's name exactly, so renaming one means
        // renaming the other.
        TestHost.withMixins(MixinJobsTest.class, "psychoDeathMessagesInTheGame");
    }

    static void psychoDeathMessagesInTheGame() {
        try (TestHost host = start()) {
            host.run("/pv spawn normal");
            host.run("/pv force chase Dev");
            // One tick lets the psycho land a blow, so the /kill that follows is reported with the
            // indirect psycho message.
            host.tick(1);
            assertTrue(host.player.m_21223_() < 20, "the psycho hit Dev");
            host.run("/kill Dev");
            assertTrue(TestHost.output().contains("[chat] death.attack.psycho_villagers.psycho_villager_indirect[Dev]"), TestHost.output());
        }
        // A second, fresh host, so the first death plays no part in this one.
        try (TestHost host = start()) {
            host.run("/pv spawn normal");
            host.run("/pv force chase Dev");
            // Ticks until Dev dies, for at most 200 ticks, which should give the direct psycho
            // message.
            for (int i = 0; i < 200 && host.player.m_6084_(); i++) host.tick(1);
            assertTrue(TestHost.output().contains("[chat] death.attack.psycho_villagers.psycho_villager[Dev]"), TestHost.output());
            // The villagers are removed so that only the zombie can kill Dev after the respawn.
            host.run("/kill @e[type=minecraft:villager]");
            host.tick(1);
            // The click must find the respawn button on the death screen.
            assertTrue(StandInClient.click("deathScreen.respawn"));
            host.run("/summon minecraft:zombie 2 64 0");
            // StandInClient.serverPlayer() is used after the respawn because respawning creates a
            // new server player entity.
            for (int i = 0; i < 400 && StandInClient.serverPlayer().m_6084_(); i++) host.tick(1);
            // A zombie kill must keep the vanilla mob message.
            assertTrue(TestHost.output().contains("[chat] death.attack.mob[Dev, entity.minecraft.zombie]"), TestHost.output());
        }
    }

    @Test
    void killingAChasingPsychoIsNoMurderToWitnesses() throws Throwable {
        TestHost.withMixins(MixinJobsTest.class, "killingAChasingPsychoIsNoMurderToWitnessesInTheGame");
    }

    static void killingAChasingPsychoIsNoMurderToWitnessesInTheGame() {
        try (TestHost host = start()) {
            host.run("/summon minecraft:villager 3 64 3");
            host.run("/summon minecraft:villager 2 64 4");
            host.run("/pv spawn normal");
            host.run("/pv force chase Dev");
            // Dev stands 8 blocks west on z 0.5, so after 5 ticks the psycho's yaw is 90, within 1
            // degree.
            host.run("/tp @s -8 64 0.5");
            Villager psycho = psycho(host);
            host.tick(5);
            assertEquals(90, psycho.m_146908_(), 1, "faces Dev, to the west");
            List<Villager> others = villagers(host).stream().filter(v -> v != psycho).toList();
            Villager witness = others.get(0);
            host.run("/tp @s 0 64 1");
            // Health set to 1 so that the single hit below kills.
            psycho.m_21153_(1);
            host.player.m_5706_(psycho);
            assertFalse(psycho.m_6084_());
            // The witness's total of major negative gossip about the player must be 0 after
            // killing the chasing psycho.
            assertEquals(0, witness.m_35517_().m_26195_(host.player.m_20148_(), type -> type == GossipType.MAJOR_NEGATIVE));
            // Control case: killing an ordinary villager the same way must leave the total below
            // zero.
            others.get(1).m_21153_(1);
            host.player.m_5706_(others.get(1));
            assertTrue(witness.m_35517_().m_26195_(host.player.m_20148_(), type -> type == GossipType.MAJOR_NEGATIVE) < 0);
        }
    }

    @Test
    void nightActivityKeepsTheVillagerOutOfBed() throws Throwable {
        TestHost.withMixins(MixinJobsTest.class, "nightActivityKeepsTheVillagerOutOfBedInTheGame");
    }

    static void nightActivityKeepsTheVillagerOutOfBedInTheGame() {
        try (TestHost host = start()) {
            host.run("/setblock 6 64 6 minecraft:red_bed");
            host.run("/summon minecraft:villager 3 64 3");
            Villager v = villagers(host).get(0);
            // Time 12500 is night; after 300 ticks the villager must be in the bed placed at 6,
            // 64, 6.
            host.run("/time set 12500");
            host.tick(300);
            assertTrue(v.m_5803_());
            CommonConfig.IS_DEBUG = true;
            // Up to three runs of the debug command, 20 ticks apart, until the activity goal is
            // active.
            for (int run = 0; run < 3 && !SuspiciousNightActivityGoal.isActive(v); run++) {
                host.run("/pv debug runSusNightActivity");
                host.tick(20);
            }
            assertTrue(SuspiciousNightActivityGoal.isActive(v));
            assertFalse(v.m_5803_(), "got up");
            for (int i = 0; i < 300; i++) {
                // The call with the bed-side point 6.5, 64, 7.5 repeats every tick for 300 ticks,
                // and the villager must never be active and sleeping on the same tick.
                v.m_6034_(6.5, 64, 7.5);
                host.tick(1);
                assertFalse(SuspiciousNightActivityGoal.isActive(v) && v.m_5803_(), "lay down while out, tick " + i);
            }
        }
    }

    @Test
    void decapitatedAndHeadlessVillagersLeaveOutTheirParts() throws Throwable {
        TestHost.withMixins(MixinJobsTest.class, "decapitatedAndHeadlessVillagersLeaveOutTheirPartsInTheGame");
    }

    static void decapitatedAndHeadlessVillagersLeaveOutTheirPartsInTheGame() {
        try (TestHost host = start()) {
            host.run("/summon minecraft:villager 6 64 0");
            Villager victim = villagers(host).get(0);
            // While alive, nothing is hidden and the emerald in the main hand is drawn.
            victim.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42616_));
            assertEquals(" hidden [] held item drawn [1 emerald]", leftOut(victim));
            host.run("/pv spawn normal");
            host.run("/pv force chase nearest villagers");
            // Up to 1200 ticks for the psycho to kill the victim, then one more tick.
            for (int i = 0; i < 1200 && victim.m_6084_(); i++) host.tick(1);
            host.tick(1);
            // its drops took the emerald; in the game a dying villager mostly keeps its held item
            victim.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42616_));
            // The dead victim hides its body, jacket, arms and legs, and does not draw the held
            // item.
            assertEquals(" hidden [body, jacket, arms, right_leg, left_leg] held item not drawn", leftOut(victim));
            host.run("/summon psycho_villagers:headless_villager 0 64 6");
            Villager headless = villagers(host).stream().filter(HeadlessVillagerEntity.class::isInstance).findFirst().orElseThrow();
            // Only the start of the text is checked: a headless villager must hide its head, hat,
            // hat rim and nose.
            assertTrue(leftOut(headless).startsWith(" hidden [head, hat, hat_rim, nose]"), leftOut(headless));
        }
    }
}
