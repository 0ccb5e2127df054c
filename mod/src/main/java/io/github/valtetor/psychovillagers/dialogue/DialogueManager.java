/*
 * Runs one villager conversation with a player and keeps a per-villager day stamp for questioning.
 * say builds a DialogueContext from the villager's profile, memory, psycho status, time values,
 * the player's progress and a new DialogueSnapshot. It then asks QuoteSelector to pick from
 * QuoteRegistry. On a match it sends the chat line and runs the follow-up steps in a fixed order.
 * canQuestion and markQuestioned share the pv_last_questioned key in the villager's persistent
 * data, where a day number is stored.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.notepad.NotepadManager;
import io.github.valtetor.psychovillagers.progress.PlayerProgress;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;
import io.github.valtetor.psychovillagers.villager.VillagerProfile;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;

/**
 * Single public entry point for villager dialogue-themed mechanics.
 */
public final class DialogueManager {


    /**
     * Holds the day number (m_46468_() / 24000) of the last quote said. It is absent until the
     * first one.
     */
    private static final String LAST_QUESTIONED_KEY = "pv_last_questioned";

    /**
     * Main dialogue quote entry point.
     * <p>
     * PV writes the final chat line, plays the sound, marks quote state, runs
     * quote-specific completion effects, and records notepad history.
     *
     * @return the selected quote, or {@code null} when no quote matched.
     */
    public static Quote say(Villager villager, ServerPlayer player, InteractionHand hand) {
        VillagerProfile profile = VillagerData.getProfile(villager);
        VillagerMemory memory = VillagerData.getMemory(villager);
        // Example: a value of 50000 gives day 2.
        long currentDay = villager.m_9236_().m_46468_() / 24000L;
        boolean isPsycho = PsychoDataUtil.isSerialKiller(villager);

        PlayerProgress progress = PlayerProgressManager.get(player);
        // The snapshot is gathered once here and shared by every rule checked during selection.
        DialogueContext context = new DialogueContext(
                villager,
                player,
                profile,
                memory,
                isPsycho,
                currentDay,
                villager.m_9236_().m_46467_(),
                villager.m_9236_().m_8044_(),
                progress,
                DialogueSnapshot.create(player)
        );

        Optional<Quote> selected = QuoteSelector.select(QuoteRegistry.all(), context);
        selected.ifPresent(quote -> {
            Component message = quote.createMessage(context);
            // The villager's name in angle brackets is put before the message. The line is sent
            // only to this player.
            player.m_213846_(Component.m_237113_("<" + VillagerData.getName(villager) + "> ").m_7220_(message));
            if (quote.getSound() != null) {
                villager.m_216990_(quote.getSound());
            }
            // markSaid runs first, ahead of the reward, witness, notepad and progress steps that
            // follow.
            quote.markSaid(context);
            ThankYouReward.tryGive(context, quote);
            AttackQuotes.afterSaid(context, quote);
            NotepadManager.recordQuote(player, villager, currentDay, hand);
            // The day stamp is set only when a quote was selected. A call with no match leaves
            // canQuestion's result unchanged.
            markQuestioned(villager);
            PlayerProgressManager.triggerFlag(player, ProgressFlag.QUESTIONED_VILLAGER);
            PlayerProgressManager.incrementQuotesHeard(player);
        });

        // null means nothing matched and none of the follow-up steps ran.
        return selected.orElse(null);
    }

    /** Check if villager can still be questioned today (first-time questions). */
    public static boolean canQuestion(Villager villager) {
        long currentDay = villager.m_9236_().m_46468_() / 24000L;
        // A villager that was never stamped can always be questioned.
        if (!villager.getPersistentData().m_128441_(LAST_QUESTIONED_KEY)) {
            return true;
        }
        long lastDay = villager.getPersistentData().m_128454_(LAST_QUESTIONED_KEY);
        // Example: a stamp of 2 on current day 2 gives false, and on day 3 it gives true again.
        // Any different day, earlier or later, counts.
        return currentDay != lastDay;
    }

    private static void markQuestioned(Villager villager) {
        villager.getPersistentData().m_128356_(LAST_QUESTIONED_KEY, villager.m_9236_().m_46468_() / 24000L);
    }
}
