package io.github.valtetor.psychovillagers.dialogue;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * After certain gratitude quotes, villagers give the player a random gift and some
 * experience. Psychos never give gifts.
 */
public final class ThankYouReward {

    /**
     * Ids must match registered quote ids exactly. An unmatched id simply gives no reward.
     */
    private static final Set<String> REWARD_QUOTES = Set.of(
            "player_killed_psycho",
            "player_killed_many_psychos",
            "rescued_villager_thanks",
            "rescued_villager_returned"
    );

    private ThankYouReward() {}

    /**
     * Non-reward quotes return before the psycho check. A matching quote gives a reward on every
     * call, with no gating of its own.
     */
    public static void tryGive(DialogueContext context, Quote quote) {
        if (!REWARD_QUOTES.contains(quote.getId())) return;
        if (context.isPsycho()) return; // psychos do not give gifts
        ServerPlayer player = context.player();
        RandomSource random = player.m_217043_();

        // One of four gifts, drawn from the player's own random source.
        ItemStack gift = switch (random.m_188503_(4)) {
            case 0 -> new ItemStack(Items.f_42616_, 5 + random.m_188503_(4));
            case 1 -> new ItemStack(Items.f_42677_, 5 + random.m_188503_(4));
            case 2 -> new ItemStack(Items.f_42436_, 2);
            default -> new ItemStack(Items.f_42415_, 2 + random.m_188503_(2));
        };
        // drop the gift at the player's feet when the inventory is full
        if (!player.m_150109_().m_36054_(gift)) {
            player.m_36176_(gift, false);
        }
        player.m_6756_(30 + random.m_188503_(21));
    }
}
