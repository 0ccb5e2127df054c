/*
 * Adds the general-purpose villager quotes to the list it is given: time-of-day lines, lines that
 * depend on whether a psycho is near or a death is recent, and a line that warns about an
 * undercover mimic. Each entry pairs an id and priority with a condition on the dialogue context,
 * a message builder, a sound and sometimes a gate. Entries are appended in the order of the add
 * calls.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

final class GenericQuotes {
    private GenericQuotes() {
    }

    static void register(List<Quote> quotes) {
        // Night is a day time, taken modulo 24000, strictly between 13000 and 23000. So 13000 and
        // 23000 themselves do not count, and 37000 gives 13000, which is also excluded.
        quotes.add(new Quote("generic_night", QuotePriority.CONTEXT, ctx -> ctx.dayTime() % 24000L > 13000L && ctx.dayTime() % 24000L < 23000L, ctx -> {
            // Picks one of three variant keys from a uniform r in [0, 1). For example, r = 0.5
            // gives variant 1. The last bucket covers 0.666 up to 1, so it is very slightly wider
            // than the other two.
            float r = ThreadLocalRandom.current().nextFloat();
            if (r < 0.333) {
                return Component.m_237115_("quote.psycho_villagers.generic_night." + 0);
            } else if (r < 0.666) {
                return Component.m_237115_("quote.psycho_villagers.generic_night." + 1);
            } else {
                return Component.m_237115_("quote.psycho_villagers.generic_night." + 2);
            }
        }, SoundEvents.f_12507_));

        // Each id in the shared list becomes its own daytime quote, and its message key is built
        // from that id. The loop variable is fresh on each pass, so each lambda keeps its own id.
        for (String quoteId : QuoteRegistry.NIGHT_OUT_QUOTES) {
            // The time window is anything below 13000 within the day, which is the complement of
            // the night test above except for the 13000–23000 edges.
            quotes.add(new Quote(quoteId, QuotePriority.CONTEXT, ctx -> ctx.dayTime() % 24000L < 13000L, ctx -> Component.m_237115_("quote.psycho_villagers." + quoteId), SoundEvents.f_12503_, QuoteGate.villagerMemoryDaily()));
        }

        quotes.add(new Quote("generic_1", QuotePriority.GENERIC, ctx -> !ctx.memory().hasRecentDeath(ctx.gameTime()), ctx -> Component.m_237115_("quote.psycho_villagers.generic_1"), SoundEvents.f_12509_));
        quotes.add(new Quote("generic_2", QuotePriority.GENERIC, ctx -> ctx.snapshot().psychoNear(), ctx -> Component.m_237115_("quote.psycho_villagers.generic_2"), SoundEvents.f_12503_));
        // Its condition is always true, so only the gate decides whether it can be used.
        // NightVisitorWatcher records a "generic_3" quote memory for sleeping villagers that had a
        // visitor.
        quotes.add(new Quote("generic_3", QuotePriority.CONTEXT, ctx -> true, ctx -> Component.m_237115_("quote.psycho_villagers.generic_3"), SoundEvents.f_12503_, QuoteGate.villagerMemoryDaily()));
        quotes.add(new Quote("generic_4", QuotePriority.GENERIC, ctx -> ctx.snapshot().psychoNear(), ctx -> Component.m_237115_("quote.psycho_villagers.generic_4"), SoundEvents.f_12507_));
        // Same condition as generic_6; the two differ only in that generic_6 names a suspect.
        quotes.add(new Quote("generic_5", QuotePriority.GENERIC, ctx -> ctx.snapshot().psychoNear() && QuoteHelpers.hasOtherSuspect(ctx), ctx -> Component.m_237115_("quote.psycho_villagers.generic_5"), SoundEvents.f_12503_));
        quotes.add(new Quote("generic_6", QuotePriority.GENERIC, ctx -> ctx.snapshot().psychoNear() && QuoteHelpers.hasOtherSuspect(ctx), ctx -> Component.m_237110_("quote.psycho_villagers.generic_6", QuoteHelpers.randomUsefulSuspectName(ctx)), SoundEvents.f_12503_));
        // Fires only when neither a psycho is near nor a death is recent, which makes it the calm
        // counterpart of generic_2.
        quotes.add(new Quote("generic_7", QuotePriority.GENERIC, ctx -> !ctx.snapshot().psychoNear() && !ctx.memory().hasRecentDeath(ctx.gameTime()), ctx -> Component.m_237115_("quote.psycho_villagers.generic_7"), SoundEvents.f_12509_));

        // Needs at least one undercover mimic among the snapshot's villagers and at least two
        // villagers in total. The check is daily per player through the gate.
        quotes.add(new Quote("mimic_nearby", QuotePriority.SPECIAL,
                ctx -> ctx.snapshot().villagers().stream().anyMatch(PsychoDataUtil::isMimicUndercover) &&
                        ctx.snapshot().villagers().size() >= 2,
                ctx -> {
                    // A psycho speaker names the first villager other than itself, whether or not
                    // that villager is a mimic. Any other speaker names the first other villager
                    // that is an undercover mimic.
                    if (ctx.isPsycho()) {

                        // When no other villager is in the snapshot, the name falls back to the
                        // generic "suspect.anyone" key.
                        Component otherVillager = ctx.snapshot().villagers().stream()
                                .filter(e -> e != ctx.villager())
                                .findFirst()
                                .map(v -> Component.m_237113_(VillagerData.getName(v)))
                                .orElseGet(() -> Component.m_237115_("quote.psycho_villagers.suspect.anyone"));

                        float r = ThreadLocalRandom.current().nextFloat();
                        if (r < 0.333f) {
                            return Component.m_237110_("quote.psycho_villagers.mimic_nearby." + 0, otherVillager);
                        } else if (r < 0.666f) {
                            return Component.m_237110_("quote.psycho_villagers.mimic_nearby." + 1, otherVillager);
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.mimic_nearby." + 2, otherVillager);
                        }

                    } else {

                        // If the only undercover mimic found is the speaker itself, the filter
                        // excludes it and the fallback key is used.
                        Component otherVillager = ctx.snapshot().villagers().stream()
                                .filter(e -> e != ctx.villager() && PsychoDataUtil.isMimicUndercover(e))
                                .findFirst()
                                .map(v -> Component.m_237113_(VillagerData.getName(v)))
                                .orElseGet(() -> Component.m_237115_("quote.psycho_villagers.suspect.anyone"));

                        // Same three-way split as in the psycho branch, using float cutoffs this
                        // time.
                        float r = ThreadLocalRandom.current().nextFloat();
                        if (r < 0.333f) {
                            return Component.m_237110_("quote.psycho_villagers.mimic_nearby." + 0, otherVillager);
                        } else if (r < 0.666f) {
                            return Component.m_237110_("quote.psycho_villagers.mimic_nearby." + 1, otherVillager);
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.mimic_nearby." + 2, otherVillager);
                        }
                    }
                },
                SoundEvents.f_12503_,
                QuoteGate.playerDaily()
        ));

    }
}
