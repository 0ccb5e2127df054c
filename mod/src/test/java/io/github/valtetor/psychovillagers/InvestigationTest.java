/*
 * Tests investigation on a running TestHost: questioning villagers and corpses with the notepad,
 * the notepad screen driven by clicks and key presses, stored player progress, and roleplay rules
 * around a held murder weapon. Helpers summon plain villagers at a given column and find them
 * again by floored x and z. To question an entity, a helper interacts with it using the main hand.
 * Results are read from the chat, actionbar and sound lines in TestHost.output(), from
 * PlayerProgressManager and from the NotepadData of the main-hand stack.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.valtetor.psychovillagers.client.screens.NotepadScreen;
import io.github.valtetor.psychovillagers.notepad.LifeState;
import io.github.valtetor.psychovillagers.notepad.NotepadData;
import io.github.valtetor.psychovillagers.notepad.NotepadManager;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.NotepadAttentionGoal;
import io.github.valtetor.psychovillagers.server.psycho.PsychoTargetSelector;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.StandInClient;

/** The notepad, questioning, dialogue, progress and roleplay. */
class InvestigationTest {

    /** A plain (never psycho) villager summoned at x 64 z. */
    private static Villager villager(TestHost host, int x, int z) {
        CommonConfig.PSYCHO_CHANCE.set(0.0);
        host.run("/summon minecraft:villager " + x + " 64 " + z);
        // Searches the player's box inflated by 32 and matches floored x and z; findFirst takes
        // the first match, and orElseThrow fails the test if none is found.
        List<Villager> all = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(32));
        return all.stream().filter(v -> (int) Math.floor(v.m_20185_()) == x && (int) Math.floor(v.m_20189_()) == z)
                .findFirst().orElseThrow();
    }

    private static void question(TestHost host, Entity target) {
        host.player.m_36157_(target, InteractionHand.MAIN_HAND);
    }

    /** Kills the villager as the player does it, with what the player holds. */
    private static void killByPlayer(TestHost host, Villager victim) {
        // Deals 100 damage from a player attack source tied to host.player, so the kill is
        // credited to the player.
        victim.m_6469_(host.player.m_269291_().m_269075_(host.player), 100.0F);
    }

    @Test
    void questioningGivesAQuoteThenTheAlreadyQuestionedAnswer() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev psycho_villagers:notepad");
            Villager villager = villager(host, 3, 3);
            question(host, villager);
            String name = villager.m_7770_().getString();
            // The first question prints a generic quote under the villager's name and counts one
            // quote heard.
            assertTrue(TestHost.output().contains("[chat] <" + name + "> quote.psycho_villagers.generic_"), TestHost.output());
            assertEquals(1, PlayerProgressManager.get(host.player).quotesHeard());

            // Mistake: the same villager again on the same day.
            TestHost.clearOutput();
            question(host, villager);
            assertTrue(TestHost.output().contains("[actionbar] chat.psycho_villagers.already_questioned"), TestHost.output());
            // The count stays at 1, so a refused question does not count as a quote heard.
            assertEquals(1, PlayerProgressManager.get(host.player).quotesHeard());
        }
    }

    @Test
    void witnessesOfARoleplayMurderSpeakAndThePlayerDailyGateKeepsTheDialogueDay() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.ROLEPLAY.set(true);
            host.run("/give Dev minecraft:iron_hoe");
            host.run("/give Dev psycho_villagers:notepad");
            Villager victim = villager(host, 2, 0);
            Villager first = villager(host, 4, 2);
            Villager second = villager(host, 4, -2);
            // The victim dies to the player while the hoe is given, with the two other villagers
            // nearby.
            killByPlayer(host, victim);

            host.player.m_150109_().f_35977_ = 1;
            // With f_35977_ set to 1 and the time moved to 24100, the first witness answers with
            // one of three reaction quotes.
            host.run("/time set 24100");
            question(host, first);
            assertTrue(TestHost.output().matches("(?s).*<" + first.m_7770_().getString()
                    + "> quote\\.psycho_villagers\\.(witness_death|witnessed_murder|killer_framing).*"), TestHost.output());
            // The reaction quotes are once a day per player: the day kept is the dialogue's day 1.
            Map<String, Long> daily = PlayerProgressManager.get(host.player).dailyQuotes();
            assertEquals(1, daily.size(), daily.toString());
            assertEquals(1L, daily.values().iterator().next(), daily.toString());
            // 21 ticks later, questioning the second witness adds a second dailyQuotes entry
            // instead of being stopped by the first.
            host.tick(21);
            question(host, second);
            assertEquals(2, PlayerProgressManager.get(host.player).dailyQuotes().size());
        }
    }

    @Test
    void thankYouQuoteGivesAGiftAndExperience() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev psycho_villagers:notepad");
            // The KILLED_PSYCHO flag, set beforehand, turns the next question into the thank-you
            // quote. Slot 1 of the inventory is then filled and the player has at least 30
            // experience.
            PlayerProgressManager.triggerFlag(host.player, ProgressFlag.KILLED_PSYCHO);
            question(host, villager(host, 3, 3));
            assertTrue(TestHost.output().contains("quote.psycho_villagers.player_killed_psycho.general"), TestHost.output());
            assertFalse(host.player.m_150109_().m_8020_(1).m_41619_(), "a gift in the inventory");
            assertTrue(host.player.totalExperience() >= 30, "experience");
        }
    }

    @Test
    void questionedVillagerAttendsThePlayerForItsTime() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev psycho_villagers:notepad");
            Villager villager = villager(host, 3, 3);
            question(host, villager);
            host.tick(5);
            // 5 ticks after questioning, the villager has the attention goal and faces the player.
            assertTrue(attending(villager));
            // From (3.5, 3.5) the player at (0.5, 0.5) lies at yaw 135.
            assertEquals(135.0F, villager.f_20885_, 0.5F);
            host.tick(100);
            assertFalse(attending(villager), "the 100 ticks are over");
        }
    }

    /**
     * True while any goal that f_21345_.m_25386_() yields returns a NotepadAttentionGoal from
     * m_26015_.
     */
    private static boolean attending(Villager villager) {
        return villager.f_21345_.m_25386_().anyMatch(g -> g.m_26015_() instanceof NotepadAttentionGoal);
    }

    @Test
    void notepadOnCorpsesGivesTheNotes() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.PLAYER_KILL_CORPSES.set(true);
            Villager victim = villager(host, 3, 3);
            String name = victim.m_7770_().getString();
            // One tick passes before the kill, and the notepad is given only afterwards.
            host.tick(1);
            killByPlayer(host, victim);
            host.run("/give Dev psycho_villagers:notepad");
            // The corpse is found by its entity type within 32 blocks of the player.
            Entity corpse = host.overworld().m_6249_(null, host.player.m_20191_().m_82400_(32),
                    e -> e.m_6095_() == ModEntities.VILLAGER_CORPSE.get()).get(0);
            question(host, corpse);
            // The note carries the victim's name, read before death, and the just_now time key.
            assertTrue(TestHost.output().contains("[chat] chat.psycho_villagers.notes.villager_corpse[" + name
                    + ", chat.psycho_villagers.notes.time.just_now]"), TestHost.output());

            // Mistake: a headless villager has no face to recognise.
            host.tick(21);
            // A headless villager is summoned and questioned, which gives the unrecognizable note
            // instead of a name.
            host.run("/summon psycho_villagers:headless_villager 0 64 -2");
            Entity headless = host.overworld().m_6249_(null, host.player.m_20191_().m_82400_(32),
                    e -> e.m_6095_() == ModEntities.HEADLESS_VILLAGER.get()).get(0);
            question(host, headless);
            assertTrue(TestHost.output().contains("[chat] chat.psycho_villagers.notes.villager_unrecognizable"), TestHost.output());
        }
    }

    @Test
    void notepadScreenActionsAreKeptInTheItem() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev psycho_villagers:notepad");
            question(host, villager(host, 3, 3));
            host.tick(21);
            // Using the held notepad opens NotepadScreen as the current screen; each click then
            // finds its button by label.
            host.player.useItem(InteractionHand.MAIN_HAND);
            assertInstanceOf(NotepadScreen.class, Minecraft.m_91087_().f_91080_);

            assertTrue(StandInClient.click("gui.psycho_villagers.notepad.suspect"));
            assertTrue(StandInClient.click("gui.psycho_villagers.notepad.new_list"));
            // Marking the questioned villager as suspect and then adding a list gives two lists,
            // and the first keeps the suspect mark.
            assertEquals(2, notepad(host).getLists().size());
            assertTrue(notepad(host).getLists().get(0).getEntries().get(0).isSuspect());

            // Mistake: an emptied name is refused, the list keeps its name.
            assertTrue(StandInClient.click("edit: List 2"));
            // After six presses of key 259 and one of 257, the list name still reads List 2.
            for (int i = 0; i < 6; i++) StandInClient.pressKey(259);
            StandInClient.pressKey(257);
            assertEquals("List 2", notepad(host).getSelectedList().getName());

            // Delete followed by confirm leaves one list, and the notepad screen is open again
            // afterwards.
            StandInClient.click("gui.psycho_villagers.notepad.delete");
            StandInClient.click("gui.psycho_villagers.notepad.delete_warning.confirm");
            assertEquals(1, notepad(host).getLists().size());
            assertInstanceOf(NotepadScreen.class, Minecraft.m_91087_().f_91080_, "the reply opens the notepad again");
        }
    }

    @Test
    void secondRowsButtonsActOnTheSecondVillager() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev psycho_villagers:notepad");
            question(host, villager(host, 3, 3));
            host.tick(21);
            question(host, villager(host, -3, 3));
            host.tick(21);
            host.player.useItem(InteractionHand.MAIN_HAND);
            // The #2 suffix picks the second row's buttons. Afterwards only entry 1 is a suspect
            // and only entry 1 changed its life state, to MISSING, while entry 0 stays NONE.
            assertTrue(StandInClient.click("gui.psycho_villagers.notepad.suspect#2"));
            assertTrue(StandInClient.click("gui.psycho_villagers.notepad.life.none#2"));
            var entries = notepad(host).getLists().get(0).getEntries();
            assertFalse(entries.get(0).isSuspect());
            assertTrue(entries.get(1).isSuspect());
            assertEquals(LifeState.NONE, entries.get(0).getLifeState());
            assertEquals(LifeState.MISSING, entries.get(1).getLifeState());
        }
    }

    private static NotepadData notepad(TestHost host) {
        // Reads NotepadData from the main-hand stack, so the notepad must still be the held item
        // when this is called.
        return NotepadManager.get(host.player.m_21120_(InteractionHand.MAIN_HAND));
    }

    @Test
    void progressBuildsUpInThePlayersDataAndOutlivesARestart(@TempDir Path dir) {
        try (TestHost host = TestHost.start(dir)) {
            CommonConfig.PLAYER_KILL_CORPSES.set(true);
            host.run("/give Dev psycho_villagers:notepad");
            question(host, villager(host, 3, 3));
            Villager victim = villager(host, -3, 3);
            killByPlayer(host, victim);
            host.tick(21);
            // The corpse of the villager killed at -3 3 is questioned 21 ticks after the kill.
            question(host, host.overworld().m_6249_(null, host.player.m_20191_().m_82400_(32),
                    e -> e.m_6095_() == ModEntities.VILLAGER_CORPSE.get()).get(0));
            // The flags and counters appear in the /data get output, as part of the player's
            // entity data.
            host.run("/data get entity @s");
            String out = TestHost.output();
            assertTrue(out.contains("{flag:\"QUESTIONED_VILLAGER\"") && out.contains("{flag:\"EXAMINED_VILLAGER_CORPSE\""), out);
            assertTrue(out.contains("quotes_heard:1L") && out.contains("corpses_examined:1L"), out);
        }
        try (TestHost host = TestHost.start(dir)) {
            // The second host on the same directory reads back the saved flag and counter.
            host.run("/data get entity @s");
            String out = TestHost.output();
            assertTrue(out.contains("{flag:\"QUESTIONED_VILLAGER\"") && out.contains("corpses_examined:1L"), out);
        }
    }

    @Test
    void progressOutlivesDeathAndDatesTheFirstEncounter() {
        try (TestHost host = TestHost.start()) {
            // After 24000 ticks the world is on day 1, the day later expected as the first
            // encounter.
            host.tick(24_000); // day 1
            host.run("/pv spawn normal");
            Villager wanderer = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(4)).get(0);
            // The pv_wanderer tag is set on the villager before it deals the 1000 damage to the
            // player.
            wanderer.getPersistentData().m_128379_("pv_wanderer", true);
            host.player.m_6469_(host.player.m_269291_().m_269333_(wanderer), 1000f);
            StandInClient.respawn();
            var respawned = StandInClient.serverPlayer();
            // After respawn, the new player object still holds the flag, one death by a psycho and
            // first-encounter day 1.
            assertTrue(respawned != host.player && PlayerProgressManager.hasFlag(respawned, ProgressFlag.KILLED_BY_PSYCHO));
            assertEquals(1, PlayerProgressManager.getDeathsByPsycho(respawned));
            assertEquals(1, PlayerProgressManager.getFirstEncounterDay(respawned));
        }
    }

    @Test
    void murderWeaponHolderIsNoPsychoTargetInRoleplay() {
        try (TestHost host = TestHost.start()) {
            // Early protection is switched off so the player can be chosen at all; only ROLEPLAY
            // changes between the two calls.
            CommonConfig.EARLY_PLAYER_PROTECTION.set(false);
            host.run("/give Dev minecraft:iron_hoe");
            host.run("/pv spawn normal");
            Villager psycho = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(8)).get(0);

            // Mistake: roleplay off, the hoe does not hide the player.
            assertSame(host.player, new PsychoTargetSelector(psycho).chooseTarget());
            CommonConfig.ROLEPLAY.set(true);
            assertNull(new PsychoTargetSelector(psycho).chooseTarget());
        }
    }

    @Test
    void murderWeaponCarrierSeesPsychosNamesInRed() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev minecraft:iron_hoe");
            host.run("/pv spawn normal");
            host.tick(1);
            Villager psycho = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(8)).get(0);
            // While the hoe is carried, names render white without roleplay and #FF5555 with it.
            assertEquals(List.of("#FFFFFF"), StandInClient.renderEntity(psycho).drawnTextColours());
            CommonConfig.ROLEPLAY.set(true);
            assertEquals(List.of("#FF5555"), StandInClient.renderEntity(psycho).drawnTextColours());
        }
    }

    @Test
    void villagerHitByTheMurdererScreams() {
        try (TestHost host = TestHost.start()) {
            CommonConfig.ROLEPLAY.set(true);
            host.run("/give Dev minecraft:iron_hoe");
            Villager villager = villager(host, 3, 3);
            // 201 ticks pass before the player's 1-damage hit.
            host.tick(201);
            villager.m_6469_(host.player.m_269291_().m_269075_(host.player), 1.0F);
            // The client plays the scream, or one time in ten "let me tell you something".
            assertTrue(TestHost.output().matches("(?s).*\\[sound\\] psycho_villagers:(victim_villager_scream|villager_let_me_tell_you_something).*"),
                    TestHost.output());
        }
    }

    @Test
    void nightVisitorLeavesTheHouseSoundsQuote() {
        try (TestHost host = TestHost.start()) {
            host.run("/give Dev psycho_villagers:notepad");
            // A bed at 3 64 3, with one villager at 3 4 beside it and another at 6 3.
            host.run("/setblock 3 64 3 minecraft:red_bed");
            Villager sleeper = villager(host, 3, 4);
            villager(host, 6, 3);
            // 400 ticks after 13400 the villager next to the bed is asleep; 200 ticks after 23500
            // it is questioned and gives generic_3.
            host.run("/time set 13400");
            host.tick(400);
            assertTrue(sleeper.m_5803_());
            host.run("/time set 23500");
            host.tick(200);
            question(host, sleeper);
            assertTrue(TestHost.output().contains("> quote.psycho_villagers.generic_3"), TestHost.output());
        }
    }
}
