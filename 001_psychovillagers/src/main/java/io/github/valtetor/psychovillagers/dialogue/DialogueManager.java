package io.github.valtetor.psychovillagers.dialogue;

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
import net.minecraft.world.entity.npc.Villager;

/**
 * Manages villager dialogue and interactions
 */
public final class DialogueManager {

    private static final String LAST_QUESTIONED_KEY = "pv_last_questioned";

    /**
     * Makes villager say something based on context
     */
    public static Quote say(Villager villager, ServerPlayer player) {
        // Get villager data
        VillagerProfile profile = VillagerData.getProfile(villager);
        VillagerMemory memory = VillagerData.getMemory(villager);
        // Day index is the world's day time divided by the 24000-tick day length, so day time
        // 50000 gives day 2; canQuestion and markQuestioned must use the same formula or the
        // once-per-day check drifts.
        long currentDay = villager.m_9236_().m_46468_() / 24000L;
        boolean isPsycho = PsychoDataUtil.isSerialKiller(villager);

        // Create context
        PlayerProgress progress = PlayerProgressManager.get(player);
        // Time values are read once here so every quote sees the same snapshot for this call.
        DialogueContext context = new DialogueContext(villager, player, profile, memory, isPsycho, currentDay, villager.m_9236_().m_46467_(), villager.m_9236_().m_8044_(), progress);

        // Select quote
        Optional<Quote> selected = QuoteSelector.select(QuoteRegistry.all(), context);

        // Nothing below runs when no quote matches, so the villager is not marked questioned and
        // no progress is counted; callers get null back.
        selected.ifPresent(quote -> {
            // Send to player
            Component message = quote.createMessage(context);
            player.m_213846_(Component.m_237113_("<" + VillagerData.getName(villager) + "> ").m_7220_(message));

            // Play sound, if the quote has one
            if (quote.getSound() != null) {
                villager.m_216990_(quote.getSound());
            }

            // Gating runs only after the message is sent, so a quote is consumed only when the
            // player actually heard it.
            applyQuoteGating(quote, villager, player);

            // Mark as questioned today
            markQuestioned(villager);

            PlayerProgressManager.triggerFlag(player, ProgressFlag.QUESTIONED_VILLAGER);

            // Increment global quotes heard counter
            PlayerProgressManager.incrementQuotesHeard(player);
        });

        return selected.orElse(null);
    }

    /**
     * Applies gating based on quote type after a quote is successfully said
     *
     * @param quote    The quote that was said
     * @param villager The villager who said it
     * @param player   The player who received it
     */
    private static void applyQuoteGating(Quote quote, Villager villager, ServerPlayer player) {
        String quoteId = quote.getId();

        // ONCE, ONCE_PER_DAY and EVENT_TRIGGERED are tracked per player, while VILLAGER_SPECIFIC
        // is removed from the villager and so is gone for every player.
        switch (quote.getType()) {
            case ONCE:
                // Mark as said once - never say again
                PlayerProgressManager.consumeQuote(player, quoteId);
                break;

            case ONCE_PER_DAY:
                // Mark as said today
                PlayerProgressManager.markQuoteSaidToday(player, quoteId);
                break;

            case EVENT_TRIGGERED:
                // Remove from the player's event quote pool after saying
                PlayerProgressManager.removeEventQuote(player, quoteId);
                break;

            case VILLAGER_SPECIFIC:
                // Remove from villager's specific pool after saying
                VillagerData.removeQuote(villager, quoteId);
                break;

            // Other types need no consumption
            default:
                break;
        }
    }

    /**
     * Checks if can question villager (once per day)
     */
    public static boolean canQuestion(Villager villager) {
        long currentDay = villager.m_9236_().m_46468_() / 24000L;
        // A villager that was never questioned has no stored day and may always be questioned.
        if (!villager.getPersistentData().m_128441_(LAST_QUESTIONED_KEY)) {
            return true;
        }

        long lastDay = villager.getPersistentData().m_128454_(LAST_QUESTIONED_KEY);

        // Inequality rather than greater-than also allows questioning if the world's day time
        // moves backwards.
        return currentDay != lastDay;
    }

    private static void markQuestioned(Villager villager) {
        // The day is stored on the villager, not the player, so one questioning blocks every
        // player until the day changes.
        villager.getPersistentData().m_128356_(LAST_QUESTIONED_KEY, villager.m_9236_().m_46468_() / 24000L);
    }
}
