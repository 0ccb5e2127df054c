/*
 * Adds the labyrinth-related quotes: warnings when a kidnapper is near, a thanks line, and a line
 * for villagers seeing a rescued one return. The kidnapper lines and the return line are gated per
 * player event, and the thanks line is gated per villager.
 */
package io.github.valtetor.psychovillagers.dialogue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

final class LabyrinthQuotes {
    private LabyrinthQuotes() {
    }

    static void register(List<Quote> quotes) {
        // The two kidnapper quotes differ only in the argument passed to kidnapperNear (1 or 2),
        // their key and their sound.
        quotes.add(new Quote("kidnapper_first_missing", QuotePriority.EVENT, ctx -> ctx.snapshot().kidnapperNear(1), ctx -> Component.m_237115_("quote.psycho_villagers.kidnapper_first_missing"), SoundEvents.f_12507_, QuoteGate.playerEvent()));
        quotes.add(new Quote("kidnapper_many_missing", QuotePriority.EVENT, ctx -> ctx.snapshot().kidnapperNear(2), ctx -> Component.m_237115_("quote.psycho_villagers.kidnapper_many_missing"), SoundEvents.f_12506_, QuoteGate.playerEvent()));
        // Its condition is always true, so the villager quote gate alone decides whether it can be
        // used.
        quotes.add(new Quote("rescued_villager_thanks", QuotePriority.UNIQUE, ctx -> true, ctx -> Component.m_237115_("quote.psycho_villagers.rescued_villager_thanks"), SoundEvents.f_12509_, QuoteGate.villagerQuote()));
        // Excluded when the speaker's own persistent flag pv_rescued_villager is set. The id is
        // "rescued_villager_returned", so gating uses that id, but the text comes from the key
        // ending in "rescued_villager_other".
        quotes.add(new Quote("rescued_villager_returned", QuotePriority.EVENT, ctx -> ctx.snapshot().rescuedVillagerNear() && !ctx.villager().getPersistentData().m_128471_("pv_rescued_villager"), ctx -> Component.m_237115_("quote.psycho_villagers.rescued_villager_other"), SoundEvents.f_12509_, QuoteGate.playerEvent()));
    }
}
