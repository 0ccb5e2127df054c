/*
 * Runs a server with an in-process client through TestHost, issues commands and ticks, then checks
 * what the client does: sound lines in the host output, textures and name text drawn when an
 * entity is rendered, static client state, and packets seen by a network listener. Helpers build
 * the recurring scenes: a night psycho about 10 blocks from the player, or villagers around the
 * player with a psycho 30 blocks off and paranoia triggered. Several helpers and tests first reset
 * static client fields, because these outlive a single test in the shared JVM and would otherwise
 * carry a previous test's chase audio, paranoia deadline or jumpscare cooldown into the next one.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import io.github.valtetor.psychovillagers.client.ClientSoundUtil;
import io.github.valtetor.psychovillagers.client.ScaredVillagers;
import io.github.valtetor.psychovillagers.client.render.VillagerCustomFaceLayer;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.network.StandInNetwork;

/** The client side: packets from the server code reach the in-process client and its handlers act. */
class ClientSideTest {

    /** Runs the body while recording every message delivered to a handler. */
    private static List<Object> withPackets(Runnable body) {
        // Messages are appended in delivery order, and the list is returned only after the
        // listener is gone, so later traffic cannot add to it.
        List<Object> messages = new ArrayList<>();
        Consumer<StandInNetwork.Delivery> listener = d -> messages.add(d.message());
        StandInNetwork.addListener(listener);
        // The finally removes the listener even when the body throws, so a failed assertion cannot
        // leave it recording during the next test.
        try {
            body.run();
        } finally {
            StandInNetwork.removeListener(listener);
        }
        return messages;
    }

    private static List<Villager> villagers(TestHost host) {
        // Looks in a box grown by 200 blocks on every axis around the player's bounds; callers
        // that take get(0) rely on the villagers they just made being the only ones there.
        return host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(200));
    }

    /** A night psycho spawned at the player's feet, the player then stepping 10 blocks away. */
    private static Villager nightPsycho(TestHost host) {
        ClientSoundUtil.resetChaseAudio(); // the client's chase audio is static; start from none
        // A deadline of -1 lies before any game time, so no leftover paranoia face from an earlier
        // test is drawn.
        VillagerCustomFaceLayer.paranoiaUntilTime = -1;
        // Setting the time to 14000 makes the psycho spawn at night.
        host.run("/time set 14000");
        host.run("/pv spawn normal");
        // Spawning happens at the player's position, so teleporting afterwards leaves the psycho
        // about 10 blocks from the player.
        host.run("/tp @s 10 64 0");
        // One tick lets the world process the spawn and teleport before the villager is looked up.
        host.tick(1);
        return villagers(host).get(0);
    }

    private static List<String> textures(MultiBufferSource.BufferSource drawn) {
        // String.valueOf turns a null texture into the text "null" instead of failing, so render
        // types without a texture are still listed.
        return drawn.drawnTypes().stream().map(t -> String.valueOf(t.texture())).toList();
    }

    @Test
    void chaseMusicStartsLoopsAndEndsOnTheClient() {
        try (TestHost host = TestHost.start()) {
            nightPsycho(host);
            // Only the traffic from forcing the chase up to killing every villager is recorded,
            // which spans the chase's start and its end.
            List<Object> packets = withPackets(() -> {
                host.run("/pv force chase");
                host.tick(2);
                // Killing every villager ends the chase, which is what should produce the
                // chase_end sound.
                host.run("/kill @e[type=minecraft:villager]");
            });
            String out = TestHost.output();
            assertTrue(packets.stream().anyMatch(p -> p instanceof PlayEntitySoundPacket), packets.toString());
            // The client writes each played sound as a "[sound] id" line; all three phases of the
            // chase music must appear.
            assertTrue(out.contains("[sound] psycho_villagers:chase_start") && out.contains("[sound] psycho_villagers:chase_loop")
                    && out.contains("[sound] psycho_villagers:chase_end"), out);
        }
    }

    @Test
    void horrorMusicOffKeepsTheChaseSilent() {
        try (TestHost host = TestHost.start()) {
            nightPsycho(host);
            // The setting is changed after the psycho exists but before the chase, so it is in
            // effect when the chase sound reaches the client.
            CommonConfig.PLAY_HORROR_MUSIC.set(false);
            List<Object> packets = withPackets(() -> host.run("/pv force chase"));
            // The packet still arrives; the muting happens on the client, which then writes no
            // chase_start line.
            assertTrue(packets.stream().anyMatch(p -> p instanceof PlayEntitySoundPacket), "the server still sends");
            assertFalse(TestHost.output().contains("chase_start"), TestHost.output());
        }
    }

    @Test
    void longJumpscareWaitsForItsCooldown() throws Exception {
        try (TestHost host = TestHost.start()) {
            // The cooldown timestamp is a private static field, so it is reached by reflection and
            // set to 0 to let the first jumpscare here play.
            var last = ClientSoundUtil.class.getDeclaredField("lastJumpscareSoundMs");
            last.setAccessible(true);
            last.setLong(null, 0L); // other tests in this JVM may have played one within 15 s
            host.run("/summon minecraft:villager 3 64 0");
            Villager atTheDoor = villagers(host).get(0);
            TestHost.clearOutput();
            // what the door opening sends (WaitingForDoorOpenEvent), twice within 15 s
            ServerSoundUtil.playMusicNear(atTheDoor, ModSounds.JUMPSCARE_LONG_ID);
            ServerSoundUtil.playMusicNear(atTheDoor, ModSounds.JUMPSCARE_LONG_ID);
            assertEquals(1, TestHost.lines().stream().filter(l -> l.equals("[sound] psycho_villagers:jumpscare_long")).count(),
                    TestHost.output());
        }
    }

    @Test
    void screamPlaysAndMarksTheVillagerScared() {
        try (TestHost host = TestHost.start()) {
            // Roleplay mode plus an iron hoe in hand set up the interaction that makes the
            // villager react.
            CommonConfig.ROLEPLAY.set(true);
            CommonConfig.PSYCHO_CHANCE.set(0.0); // a psycho does not scream
            host.run("/summon minecraft:villager 2 64 0");
            host.run("/give Dev minecraft:iron_hoe");
            host.tick(201); // a villager screams at most once in 200 ticks
            Villager villager = villagers(host).get(0);
            // The player interacting with the villager is what triggers the scream.
            host.player.m_5706_(villager);
            // Either sound passes, because the reaction may play one or the other.
            assertTrue(TestHost.output().contains("[sound] psycho_villagers:victim_villager_scream")
                    || TestHost.output().contains("[sound] psycho_villagers:villager_let_me_tell_you_something"), TestHost.output());
            // Being in this client set is what makes the scared face render, as the texture check
            // on the next line confirms.
            assertTrue(ScaredVillagers.scaredVillagersUuid.contains(villager.m_20149_()));
            assertTrue(textures(StandInClient.renderEntity(villager)).contains("psycho_villagers:textures/scared_face.png"));
            // Another 200 ticks let the scare expire, after which the villager must be gone from
            // the set.
            host.tick(200);
            assertFalse(ScaredVillagers.scaredVillagersUuid.contains(villager.m_20149_()), "the client's level tick ends the scare");
        }
    }

    @Test
    void scaredFaceSwitchedOffDrawsNoFace() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.ROLEPLAY.set(true);
            // With the face switched off the villager is still marked scared, but no texture from
            // this mod is drawn for it.
            CommonConfig.RENDER_SCARED_FACE.set(false);
            CommonConfig.PSYCHO_CHANCE.set(0.0); // a psycho does not scream
            host.run("/summon minecraft:villager 2 64 0");
            host.run("/give Dev minecraft:iron_hoe");
            host.tick(201); // a villager screams at most once in 200 ticks
            Villager villager = villagers(host).get(0);
            host.player.m_5706_(villager);
            assertTrue(ScaredVillagers.scaredVillagersUuid.contains(villager.m_20149_()), TestHost.output());
            assertTrue(textures(StandInClient.renderEntity(villager)).stream().noneMatch(t -> t.startsWith("psycho_villagers:")));
        }
    }

    @Test
    void chasingPsychoShowsItsFaceAndHidesItsName() {
        try (TestHost host = TestHost.start()) {
            Villager psycho = nightPsycho(host);
            host.run("/pv force chase");
            host.tick(1);
            // The psycho chance is zeroed only after the psycho exists, so the plain villager
            // summoned next cannot become a psycho.
            CommonConfig.PSYCHO_CHANCE.set(0.0);
            host.run("/summon minecraft:villager 12 64 3");
            Villager plain = villagers(host).stream().filter(v -> v != psycho).findFirst().orElseThrow();
            var drawn = StandInClient.renderEntity(psycho);
            assertTrue(textures(drawn).stream().anyMatch(t -> t.startsWith("psycho_villagers:textures/psycho_face")), textures(drawn).toString());
            // A chasing psycho draws no name text, while the plain villager draws exactly its own
            // name and none of this mod's textures.
            assertTrue(drawn.drawnText().isEmpty(), drawn.drawnText().toString());
            var plainDrawn = StandInClient.renderEntity(plain);
            assertEquals(List.of(plain.m_7755_().getString()), plainDrawn.drawnText());
            assertTrue(textures(plainDrawn).stream().noneMatch(t -> t.startsWith("psycho_villagers:")));
            host.run("/kill @e[type=minecraft:villager]");
        }
    }

    @Test
    void animalDyingIntoACorpseIsNotDrawn() {
        try (TestHost host = TestHost.start()) {
            // With corpses enabled, the killed cow draws nothing one tick after dying, though it
            // drew something before.
            CommonConfig.OTHER_KILL_CORPSES.set(true);
            host.run("/summon minecraft:cow 0 64 3");
            // The cow is found by entity type within 8 blocks of the player; the same entity
            // object is rendered again after the kill.
            Entity cow = host.overworld().m_6249_(null, host.player.m_20191_().m_82400_(8), e -> e.m_6095_() == EntityType.COW).get(0);
            assertFalse(StandInClient.renderEntity(cow).drawnTypes().isEmpty());
            host.run("/kill @e[type=minecraft:cow]");
            host.tick(1);
            assertTrue(StandInClient.renderEntity(cow).drawnTypes().isEmpty());
        }
    }

    /** Three villagers around the player at 0 64 0 and a psycho 30 blocks away; paranoia due. */
    private static void paranoiaScene(TestHost host, int villagers) {
        VillagerCustomFaceLayer.paranoiaUntilTime = -1;
        // The player stands at 30 while spawning so the psycho appears there; returning to the
        // origin leaves it 30 blocks away.
        host.run("/tp @s 30 64 0");
        host.run("/pv spawn normal");
        host.run("/tp @s 0 64 0");
        String[] spots = {"3 64 0", "0 64 3", "-3 64 0"};
        // villagers must be at most 3, the number of spots, or the array index runs past its end.
        for (int i = 0; i < villagers; i++) host.run("/summon minecraft:villager " + spots[i]);
        // The trigger schedules paranoia 100 ticks ahead, so the 200 ticks that callers run cover
        // the event.
        host.run("/pv trigger paranoia");
    }

    @Test
    void paranoiaShowsFacesAndMutesVillagers() {
        try (TestHost host = TestHost.start()) {
            paranoiaScene(host, 3);
            // Packets are recorded across the 200 ticks in which the scheduled paranoia fires.
            List<Object> packets = withPackets(() -> host.tick(200));
            try {
                // Once paranoia fires, the player must carry the effect checked here.
                assertTrue(host.player.m_21023_(MobEffects.f_19604_));
                assertTrue(packets.stream().anyMatch(p -> p instanceof ParanoiaPacket), packets.toString());
                assertTrue(TestHost.output().contains("[sound] psycho_villagers:paranoia"), TestHost.output());
                // Any villager within 5 blocks of the player is one of the three summoned nearby,
                // not the psycho 30 blocks off.
                Villager villager = villagers(host).stream().filter(v -> v.m_20270_(host.player) < 5).findFirst().orElseThrow();
                assertTrue(textures(StandInClient.renderEntity(villager)).stream().anyMatch(t -> t.contains("psycho_face")));
                TestHost.clearOutput();
                // Playing the villager ambient sound directly must write no output line while
                // paranoia lasts.
                villager.m_5496_(SoundEvents.f_12503_, 1.0F, 1.0F);
                assertFalse(TestHost.output().contains("entity.villager.ambient"), TestHost.output());
            } finally {
                // The finally clears the paranoia deadline so later tests in this JVM do not
                // render psycho faces.
                VillagerCustomFaceLayer.paranoiaUntilTime = -1;
            }
        }
    }

    @Test
    void twoVillagersAreNotEnoughForParanoia() {
        try (TestHost host = TestHost.start()) {
            paranoiaScene(host, 2);
            List<Object> packets = withPackets(() -> host.tick(200));
            // Two villagers fall short of what paranoia needs, so there is neither the effect nor
            // a paranoia packet.
            assertFalse(host.player.m_21023_(MobEffects.f_19604_));
            assertTrue(packets.stream().noneMatch(p -> p instanceof ParanoiaPacket), packets.toString());
        }
    }

    @Test
    void psychoJoiningNearThePlayerSyncsItsFlags() {
        try (TestHost host = TestHost.start()) {
            // Spawning beside the player must send both the capability sync and the pv_psycho_face
            // value to the client.
            List<Object> packets = withPackets(() -> host.run("/pv spawn normal"));
            Villager psycho = villagers(host).get(0);
            assertTrue(packets.stream().anyMatch(p -> p instanceof PsychoCapabilitySyncPacket), packets.toString());
            assertTrue(packets.stream().anyMatch(p -> p instanceof IntValuePacket v && v.key().equals("pv_psycho_face")), packets.toString());
            // only the client handler of IntValuePacket writes this key
            assertTrue(psycho.getPersistentData().m_128471_("pv_is_psycho"));
        }
    }

    @Test
    void psychoOutOfRangeIsSyncedOnlyWhenThePlayerComesNear() {
        try (TestHost host = TestHost.start()) {
            // The villager is built, made a psycho and only then added to the world, 300 blocks
            // from the player.
            Villager psycho = new Villager(EntityType.f_20492_, host.overworld());
            psycho.m_6027_(300.5, 64, 0.5);
            PsychoDataUtil.setPsycho(psycho, PsychoType.NORMAL);
            host.overworld().m_7967_(psycho);
            host.tick(1);
            // After one tick the flag is still unset, since the player is far from the psycho.
            assertFalse(psycho.getPersistentData().m_128471_("pv_is_psycho"));
            // At 200 the player is about 100 blocks from the psycho, and the next tick must sync
            // the flag.
            host.run("/tp @s 200 64 0");
            host.tick(1);
            assertTrue(psycho.getPersistentData().m_128471_("pv_is_psycho"));
        }
    }
}
