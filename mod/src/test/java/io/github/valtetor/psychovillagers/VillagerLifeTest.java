/*
 * JUnit tests of how villagers behave while the world runs, each building a fresh TestHost in
 * try-with-resources so the server is stopped even when an assertion throws. A test drives the
 * world through commands run on the player's behalf, host.tick and direct entity calls. It then
 * checks persistent NBT, the killer goal's cooldown, dropped items, captured console output and
 * packets. The private helpers at the top spawn psychos and plain villagers, count memory entries
 * and deal attributed kills for the tests below. Static state that outlives a host is put back in
 * finally blocks where a test changes it: the debug switch, the forced night window, the mods
 * property and the network listener.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.server.PsychoKillerGoal;
import io.github.valtetor.psychovillagers.server.SuspiciousNightActivityGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.StandInNetwork;

/** Villagers' own life as the world runs: mimic disguise, kill aftermath, golems, night outs, upkeep, wanderers. */
class VillagerLifeTest {

    /**
     * Every search is made from the player, so range is the only parameter; tests that take get(0)
     * or the first match rely on there being just one entity of that type near the player.
     */
    private static <T extends net.minecraft.world.entity.Entity> List<T> near(TestHost host, Class<T> type, double range) {
        return host.overworld().m_45976_(type, host.player.m_20191_().m_82400_(range));
    }

    private static Villager psycho(TestHost host, String type) {
        host.run("/pv spawn " + type);
        // Plain villagers already in range are skipped by the filter; if the spawn command yields
        // no serial killer within 4 of the player, orElseThrow fails the test.
        return near(host, Villager.class, 4).stream().filter(PsychoDataUtil::isSerialKiller).findFirst().orElseThrow();
    }

    /** A plain (non-psycho) villager added to the level, as the engine adds one. */
    private static Villager villager(TestHost host, double x, double z, String name, VillagerProfession profession) {
        // All villagers are placed at y 64, the height the tests' commands also use; a null name
        // leaves the villager unnamed.
        Villager v = new Villager(EntityType.f_20492_, host.overworld());
        v.m_6034_(x, 64, z);
        if (name != null) v.m_6593_(Component.m_237113_(name));
        // The profession goes into the villager's data before it joins the level, so it holds from
        // the first tick.
        v.m_34375_(v.m_7141_().m_35565_(profession));
        host.overworld().m_7967_(v);
        return v;
    }

    private static int memories(Villager v, String list) {
        // Tag type 10 is NBT compound, so only compound entries are counted; a missing pv_memory
        // compound or list gives an empty list and a count of 0.
        return v.getPersistentData().m_128469_("pv_memory").m_128437_(list, 10).size();
    }

    private static void killWithMob(Villager victim, Villager killer) {
        // The damage source is built from killer so the death is attributed to it, and 1000 damage
        // ends the victim in this one call.
        victim.m_6469_(victim.m_269291_().m_269333_(killer), 1000f);
    }

    @Test
    void mimicKillTakesNameTypeAndProfession() {
        try (TestHost host = TestHost.start()) {
            Villager mimic = psycho(host, "mimic");
            String ownName = mimic.m_7770_().getString();
            // Half of the kills turn into a disguise: kill until one does.
            Villager victim = null;
            // Up to 40 victims, all placed at 2,2; the loop stops on the first kill that puts the
            // mimic undercover, so victim is the very villager it took on. At one chance in two
            // per kill, forty misses in a row would come about once in 10^12 runs.
            for (int i = 0; i < 40 && !PsychoDataUtil.isMimicUndercover(mimic); i++) {
                victim = villager(host, 2, 2, "Victim" + i, VillagerProfession.f_35590_);
                killWithMob(victim, mimic);
            }
            assertTrue(PsychoDataUtil.isMimicUndercover(mimic));
            assertEquals(victim.m_7770_().getString(), mimic.m_7770_().getString());
            assertSame(VillagerProfession.f_35590_, mimic.m_7141_().m_35571_());
            // The mimic's own name is kept in persistent data under pv_original_name while it
            // wears the victim's.
            assertEquals(ownName, mimic.getPersistentData().m_128461_("pv_original_name"));
            String victimName = victim.m_7770_().getString();
            // The corpse is matched by the victim's name, read before the search because victim
            // itself is dead.
            VillagerCorpseEntity corpse = near(host, VillagerCorpseEntity.class, 8).stream()
                    .filter(c -> c.getVictimName().equals(victimName)).findFirst().orElseThrow();
            // The corpse's profession must be f_35585_, not the f_35590_ the victim had, since
            // that profession now sits on the mimic.
            assertSame(VillagerProfession.f_35585_, corpse.m_7141_().m_35571_());
        }
    }

    @Test
    void mimicKillingAPsychoKeepsItsOwnIdentity() {
        try (TestHost host = TestHost.start()) {
            Villager mimic = psycho(host, "mimic");
            String ownName = mimic.m_7770_().getString();
            // Twelve psycho victims: under the one-in-two rule of the test above, a plain victim
            // would miss a disguise twelve times only once in 4096 runs.
            for (int i = 0; i < 12; i++) {
                Villager other = villager(host, 2, 2, "Other" + i, VillagerProfession.f_35590_);
                PsychoDataUtil.setPsycho(other, io.github.valtetor.psychovillagers.server.psycho.PsychoType.NORMAL);
                killWithMob(other, mimic);
            }
            assertFalse(PsychoDataUtil.isMimicUndercover(mimic));
            assertEquals(ownName, mimic.m_7770_().getString());
        }
    }

    @Test
    void killLeavesDeathAndWitnessMemoriesAndHalvesCooldown() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = psycho(host, "normal");
            // The villagers sit at x 3, 6 and 14: far alone falls between the hearing range and
            // the witness range named in the messages below.
            Villager victim = villager(host, 3, 0.5, "Victim", VillagerProfession.f_35585_);
            Villager witness = villager(host, 6, 0.5, "Witness", VillagerProfession.f_35585_);
            Villager far = villager(host, 14, 0.5, "Far", VillagerProfession.f_35585_);
            long now = host.overworld().m_46467_();
            long next = PsychoKillerGoal.getKillerMurderGoal(psycho).getNextMurderAllowedAfterTick();
            // A freshly spawned psycho starts with a cooldown still pending, which the halving
            // below needs to be measurable.
            assertTrue(next > now);

            killWithMob(victim, psycho);

            assertEquals(1, memories(witness, "deaths"));
            assertEquals(1, memories(witness, "witnessed_murders"));
            assertEquals(psycho.m_7770_().getString(), witness.getPersistentData().m_128469_("pv_memory")
                    .m_128437_("witnessed_murders", 10).m_128728_(0).m_128461_("killer_name"));
            assertEquals(1, memories(far, "deaths"), "within 16: hears of the death");
            assertEquals(0, memories(far, "witnessed_murders"), "beyond 8: no witness");
            assertEquals(1, memories(psycho, "was_witnessed"));
            // The halved cooldown is checked only after one tick. Worked example: now 1000 and
            // next 25000 give 1000 + 24000 / 2 = 13000.
            host.tick(1);
            assertEquals(now + (next - now) / 2, PsychoKillerGoal.getKillerMurderGoal(psycho).getNextMurderAllowedAfterTick());
        }
    }

    @Test
    void twoWitnessesQuarterTheRestAfterAChaseKill() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            // Min and max rest are both 100, so the rest is fixed and the expected tick can be
            // computed.
            CommonConfig.VILLAGER_KILL_REST_MIN.set(100);
            CommonConfig.VILLAGER_KILL_REST_MAX.set(100);
            CommonConfig.PSYCHO_DAMAGE_MULTIPLIER.set(5.0); // one blow kills
            Villager psycho = psycho(host, "normal");
            Villager victim = villager(host, 3, 0.5, "Victim", VillagerProfession.f_35585_);
            villager(host, 5, 3.5, "Witness", VillagerProfession.f_35585_);
            villager(host, 5, -2.5, "Witness", VillagerProfession.f_35585_);
            host.run("/pv force chase nearest villagers");
            // Ticks until the victim dies, for at most 200; killed is then the game time of the
            // death tick.
            for (int i = 0; i < 200 && victim.m_6084_(); i++) host.tick(1);
            long killed = host.overworld().m_46467_();
            assertEquals(2, memories(psycho, "was_witnessed"));
            host.tick(1);
            // Two witnesses divide the rest by 4: 100 * 1200 / 4 = 30000 ticks after the kill,
            // with 2 ticks of tolerance for when the kill falls within the tick.
            assertEquals(killed + 100 * 1200 / 4, PsychoKillerGoal.getKillerMurderGoal(psycho).getNextMurderAllowedAfterTick(), 2);
        }
    }

    @Test
    void playerKillingAPsychoGetsItsNamedWeaponAndTheAnnouncement() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.ANNOUNCE_VILLAGER_PSYCHO_STATUS.set(true);
            Villager psycho = psycho(host, "normal");
            String name = psycho.m_7770_().getString();
            villager(host, 3, 0.5, "Witness", VillagerProfession.f_35585_);
            host.run("/give Dev minecraft:iron_sword");
            // Up to six rounds, each one call on the psycho by the player followed by 11 ticks,
            // stopping once the psycho is dead.
            for (int i = 0; i < 6 && psycho.m_6084_(); i++) {
                host.player.m_5706_(psycho);
                host.tick(11);
            }
            assertFalse(psycho.m_6084_());
            // The first item entity within 32 is taken, so this relies on the weapon being the
            // only drop nearby.
            ItemEntity drop = near(host, ItemEntity.class, 32).stream().findFirst().orElseThrow();
            assertTrue(drop.m_32055_().m_150930_(Items.f_42387_));
            // The expected name holds the label's translation key as raw text after the
            // possessive.
            assertEquals(name + "'s label.psycho_villagers.murder_weapon", drop.m_32055_().m_41786_().getString());
            // The whole captured output is passed as the failure message, to show what was printed
            // instead.
            assertTrue(TestHost.output().contains(name + " was a psycho"), TestHost.output());
            host.tick(20);
            host.run("/data get entity @e[type=villager,limit=1]");
            // The witness is the only villager left alive, so limit=1 selects it; its dumped
            // gossip must hold a major_positive entry of value 10.
            assertTrue(TestHost.output().contains("Type:\"major_positive\",Value:10}"), TestHost.output());
        }
    }

    @Test
    void noPsychoDropWhenSwitchedOffAndItsHeldWeaponIsNotDropped() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.DO_PSYCHO_DROP.set(false);
            Villager psycho = psycho(host, "normal");
            // A sword is put in the psycho's hand first, so the empty-drop check also covers held
            // items.
            psycho.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42387_));
            psycho.m_6469_(psycho.m_269291_().m_269075_(host.player), 1000f);
            assertFalse(psycho.m_6084_());
            // An empty result within 32 proves that neither the psycho drop nor the held sword was
            // dropped.
            assertTrue(near(host, ItemEntity.class, 32).isEmpty());
        }
    }

    @Test
    void golemsNeverTargetVillagersAndMonstersLeaveAPsychoWithATargetAlone() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = psycho(host, "normal");
            villager(host, 3, 0.5, "Prey", VillagerProfession.f_35585_);
            // The golem and the blaze are built but never added to the level; the tests only check
            // whether a target set on them holds.
            IronGolem golem = EntityType.IRON_GOLEM.m_20615_(host.overworld());
            Blaze blaze = EntityType.f_20551_.m_20615_(host.overworld());
            golem.m_6710_(psycho);
            assertNull(golem.m_5448_());
            // A psycho without a target is fair game.
            blaze.m_6710_(psycho);
            assertSame(psycho, blaze.m_5448_());
            blaze.m_6710_(null);

            // Ten ticks pass before the chase is forced; the capability check below confirms the
            // psycho really has a target before the blaze is tried again.
            host.tick(10);
            host.run("/pv force chase nearest villagers");
            host.tick(1);
            assertTrue(psycho.getCapability(ModCapabilities.VILLAGER_PSYCHO).map(c -> c.getTargetUUID() != null).orElse(false));
            blaze.m_6710_(psycho);
            assertNull(blaze.m_5448_());
        }
    }

    @Test
    void aGolemTurnsOnAPlayerAVillagerDislikesUnlessOnlyAChasingPsychoDoesAndNeverOnAVillagerThatHurtIt() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = psycho(host, "normal");
            host.run("/tp Dev 8 64 0");
            // These two fills leave a 3x3x3 stone cube with a one-wide, two-high air pocket at
            // 0,64,0.
            host.run("/fill -1 64 -1 1 66 1 minecraft:stone");
            host.run("/fill 0 64 0 0 65 0 minecraft:air");
            // Gossip of 25 makes the psycho dislike the player, the case that must not turn the
            // golem while the psycho is chasing.
            psycho.m_35517_().m_26191_(host.player.m_20148_(), GossipType.MAJOR_NEGATIVE, 25);
            host.run("/pv force chase Dev");
            host.run("/summon minecraft:iron_golem 5 64 4");
            IronGolem golem = near(host, IronGolem.class, 16).get(0);
            // The golem is hurt by the psycho, and after 40 ticks it must still have no target
            // while the chase goes on.
            golem.m_6469_(golem.m_269291_().m_269333_(psycho), 1f);
            host.tick(40);
            assertNull(golem.m_5448_());
            assertTrue(PsychoKillerGoal.getKillerMurderGoal(psycho).isChasing());

            // A second, plain villager with gossip of 20 against the player is the case in which
            // the golem must turn.
            villager(host, 5, 0.5, "Angry", VillagerProfession.f_35585_).m_35517_()
                    .m_26191_(host.player.m_20148_(), GossipType.MAJOR_NEGATIVE, 20);
            // Ticks until the player loses health, for at most 200.
            for (int i = 0; i < 200 && host.player.m_21223_() == host.player.m_21233_(); i++) host.tick(1);
            assertSame(host.player, golem.m_5448_());
            assertTrue(host.player.m_21223_() < host.player.m_21233_(), "hit by the golem");
        }
    }

    @Test
    void nightActivityTakesTheVillagerOutAndHome() throws ReflectiveOperationException {
        try (TestHost host = TestHost.start()) {
            host.run("/setblock 6 64 6 minecraft:red_bed");
            Villager v = villager(host, 3, 3, "Sleeper", VillagerProfession.f_35585_);
            host.run("/time set 12500");
            host.tick(300);
            assertTrue(v.m_5803_());
            // A return of 0 proves the debug command refuses while IS_DEBUG is false.
            assertEquals(0, host.run("/pv debug runSusNightActivity"), "debug commands are off outside debug mode");
            // The first spot is drawn in 32 random tries; on the rare night none is found, the run is repeated.
            for (int run = 0; run < 3 && !SuspiciousNightActivityGoal.isActive(v); run++) {
                // IS_DEBUG is set only around the command and put back to CommonConfig.DEBUG in
                // finally, even when the assertion fails.
                CommonConfig.IS_DEBUG = true;
                try {
                    assertEquals(1, host.run("/pv debug runSusNightActivity"));
                } finally {
                    CommonConfig.IS_DEBUG = CommonConfig.DEBUG;
                }
                host.tick(200);
            }
            assertTrue(SuspiciousNightActivityGoal.isActive(v));
            assertFalse(v.m_5803_());
            // The spots are random: some may lie beside the bed, so the farthest one of the night counts.
            double farthest = 0;
            // For 2400 ticks the farthest distance from the bed is tracked, since one check at any
            // single tick might find the villager near the bed.
            for (int i = 0; i < 2400; i++) {
                host.tick(1);
                farthest = Math.max(farthest, v.m_20183_().m_123331_(new BlockPos(6, 64, 6)));
            }
            assertTrue(farthest > 4, "never left the bed's side: " + v);
            assertFalse(SuspiciousNightActivityGoal.isActive(v));
            // After the outing the goal must be inactive and the villager asleep again.
            assertTrue(v.m_5803_(), "back home in bed: " + v);
        } finally {
            // The forced window is static and shared by every level: close it for the other tests.
            java.lang.reflect.Field forced = SuspiciousNightActivityGoal.class.getDeclaredField("debugForceUntilGameTime");
            forced.setAccessible(true);
            // Runs after the host is closed, whatever the outcome; writing 0 through reflection
            // resets the private static field.
            forced.setLong(null, 0L);
        }
    }

    @Test
    void sleepingVillagerHealsAndVillagersGetNames() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PSYCHO_CHANCE.set(0.0); // a psycho may be out lurking before its night attack
            host.run("/setblock 6 64 6 minecraft:red_bed");
            host.run("/summon minecraft:villager 3 64 3");
            Villager v = near(host, Villager.class, 16).get(0);
            assertTrue(v.m_8077_());
            host.run("/time set 12500");
            host.tick(300);
            assertTrue(v.m_5803_());
            // Health is set to 10; after 100 ticks in bed it must be 15, a gain of 5.
            v.m_21153_(10f);
            host.tick(100);
            assertEquals(15f, v.m_21223_());

            CommonConfig.HEAL_VILLAGERS_IN_BEDS.set(false);
            host.tick(100);
            // With bed healing off, health must still be 15 after 100 more ticks.
            assertEquals(15f, v.m_21223_());
        }
    }

    @Test
    void nostalgicNamesWhenAnotherModNamesVillagers() {
        String mods = System.getProperty("mods");
        // The mods property is saved first and restored in finally, cleared when it was unset
        // before, so later tests start without it.
        System.setProperty("mods", "villagernames");
        try (TestHost host = TestHost.start()) {
            CommonConfig.NOSTALGIC_VILLAGERS_COMPAT.set(true);
            host.run("/summon minecraft:villager 3 64 3");
            Villager v = near(host, Villager.class, 16).get(0);
            assertFalse(v.m_8077_(), "naming is left to villagernames");
            host.tick(20);
            assertFalse(v.m_8077_(), "no nostalgic name without a profession");
            // Only after this profession is set may the nostalgic name appear, which the check
            // after 20 more ticks expects.
            v.m_34375_(v.m_7141_().m_35565_(VillagerProfession.f_35587_));
            // The second villager gets its profession from the summon NBT, so the name is set with
            // no later change of profession.
            host.run("/summon minecraft:villager 3 64 -3 {VillagerData:{profession:\"minecraft:farmer\"}}");
            host.tick(20);
            assertEquals("Barbara", v.m_7770_().getString());
            Villager farmer = near(host, Villager.class, 16).stream().filter(f -> f != v).findFirst().orElseThrow();
            // A farmer may get either of two names, so the check accepts both.
            assertTrue(List.of("Donald", "Gregory").contains(farmer.m_7770_().getString()), farmer.toString());
        } finally {
            if (mods == null) System.clearProperty("mods"); else System.setProperty("mods", mods);
        }
    }

    @Test
    void wandererSpawnsAfterDayTwoAndItsFlagReachesTheClient() {
        // A CopyOnWriteArrayList so additions from the listener and reads by the test do not race.
        List<Object> toClient = new CopyOnWriteArrayList<>();
        Consumer<StandInNetwork.Delivery> listener = d -> {
            // Only server-to-client IntValuePackets under the key pv_wanderer are recorded, by the
            // entity id they carry.
            if (d.direction() == NetworkDirection.PLAY_TO_CLIENT && d.message() instanceof IntValuePacket p && p.key().equals("pv_wanderer")) {
                toClient.add(p.entityId());
            }
        };
        StandInNetwork.addListener(listener);
        try (TestHost host = TestHost.start()) {
            CommonConfig.WANDERER_SPAWN_CHANCE.set(1.0);
            CommonConfig.WANDERER_SPAWN_INTERVAL.set(200);
            // 47990 ticks stop just short of 48000, the end of the second 24000-tick day; 30 more
            // ticks cross it, with the spawn chance at 1.
            host.tick(47_990);
            assertTrue(near(host, Villager.class, 200).isEmpty(), "nothing before day 2");
            host.tick(30);
            Villager wanderer = near(host, Villager.class, 200).get(0);
            assertTrue(wanderer.getPersistentData().m_128471_("pv_wanderer"));
            // The distance uses the wanderer's own y, so only the horizontal distance from the
            // player, 99 to 130, is checked.
            double distance = Math.sqrt(wanderer.m_20275_(host.player.m_20185_(), wanderer.m_20186_(), host.player.m_20189_()));
            assertTrue(distance >= 99 && distance <= 130, "distance " + distance);
            assertNotEquals(VillagerProfession.f_35585_, wanderer.m_7141_().m_35571_());
            assertTrue(toClient.contains(wanderer.m_20148_()), toClient.toString());
        } finally {
            // The listener is removed in finally so it does not collect packets during later
            // tests.
            StandInNetwork.removeListener(listener);
        }
    }

    @Test
    void psychoWandererThatKilledAPlayerDespawns() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = psycho(host, "normal");
            // The psycho is flagged as a wanderer by hand instead of waiting for one to spawn.
            psycho.getPersistentData().m_128379_("pv_wanderer", true);
            host.player.m_6469_(host.player.m_269291_().m_269333_(psycho), 1000f);
            CompoundTag data = psycho.getPersistentData();
            // A despawn time must be set as soon as the player dies, and after 100 ticks the
            // psycho must be removed.
            assertTrue(data.m_128454_("pv_despawn_time") > 0);
            host.tick(100);
            assertTrue(psycho.m_213877_());
        }
    }
}
