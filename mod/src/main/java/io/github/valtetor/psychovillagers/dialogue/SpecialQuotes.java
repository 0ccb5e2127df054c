/*
 * Registers the wanderer and purge quotes, all at SPECIAL priority, so they compete in one tier.
 * Wanderer quotes need WandererEventHandler.isWanderer on the speaker. Purge quotes need
 * PurgeConfig.enabled and split on whether the time read through ctx.player() falls in the window
 * that isNight checks.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.server.WandererEventHandler;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Wanderer (quotes only appear on actual wanderer villagers) and purge quotes.
 */
final class SpecialQuotes {
    private SpecialQuotes() {}

    static void register(List<Quote> quotes) {
        // wanderer_1 and wanderer_2 carry a playerOnce gate, so each is spoken to a given player
        // only once.
        quotes.add(new Quote("wanderer_1", QuotePriority.SPECIAL,
                ctx -> WandererEventHandler.isWanderer(ctx.villager()),
                ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_1"),
                SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("wanderer_2", QuotePriority.SPECIAL,
                ctx -> WandererEventHandler.isWanderer(ctx.villager()),
                ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_2"),
                SoundEvents.f_12503_, QuoteGate.playerOnce()));

        // wanderer_3, wanderer_4 and wanderer_5 have complementary conditions for a wanderer. A
        // recent death selects 4; otherwise a nearby psycho selects 3 and its absence selects 5,
        // so exactly one of them passes at a time.
        quotes.add(new Quote("wanderer_3", QuotePriority.SPECIAL,
                ctx -> WandererEventHandler.isWanderer(ctx.villager())
                        && !ctx.memory().hasRecentDeath(ctx.gameTime())
                        && ctx.snapshot().psychoNear(),
                ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_3"),
                SoundEvents.f_12503_));

        quotes.add(new Quote("wanderer_4", QuotePriority.SPECIAL,
                ctx -> WandererEventHandler.isWanderer(ctx.villager())
                        && ctx.memory().hasRecentDeath(ctx.gameTime()),
                ctx -> {
                    // Only the key depends on whether the death happened today; both branches pass
                    // the same two position values. The validator accepts these suffixed keys for
                    // the id wanderer_4.
                    VillagerMemory.DeathMemory death = ctx.memory().getMostRecentDeath();
                    if (death.isToday(ctx.gameTime())) {
                        return Component.m_237110_("quote.psycho_villagers.wanderer_4.today",
                                death.position().m_123341_(), death.position().m_123343_());
                    }
                    return Component.m_237110_("quote.psycho_villagers.wanderer_4.past",
                            death.position().m_123341_(), death.position().m_123343_());
                },
                SoundEvents.f_12503_));

        quotes.add(new Quote("wanderer_5", QuotePriority.SPECIAL,
                ctx -> WandererEventHandler.isWanderer(ctx.villager())
                        && !ctx.memory().hasRecentDeath(ctx.gameTime())
                        && !ctx.snapshot().psychoNear(),
                ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_5"),
                SoundEvents.f_12503_));

        quotes.add(new Quote("purge_general_1", QuotePriority.SPECIAL,
                ctx -> PurgeConfig.enabled && isNight(ctx.player().m_9236_().m_46468_()),
                ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_1"),
                SoundEvents.f_12503_));

        // Same as purge_general_1, but skipped when the speaker is a psycho.
        quotes.add(new Quote("purge_general_2", QuotePriority.SPECIAL,
                ctx -> PurgeConfig.enabled && isNight(ctx.player().m_9236_().m_46468_()) && !ctx.isPsycho(),
                ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_2"),
                SoundEvents.f_12503_));

        // Daytime counterparts: they pass at any time isNight rejects, for example 23000 or 500.
        quotes.add(new Quote("purge_general_3", QuotePriority.SPECIAL,
                ctx -> PurgeConfig.enabled && !isNight(ctx.player().m_9236_().m_46468_()),
                ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_3"),
                SoundEvents.f_12503_));

        quotes.add(new Quote("purge_general_4", QuotePriority.SPECIAL,
                ctx -> PurgeConfig.enabled && !isNight(ctx.player().m_9236_().m_46468_()),
                ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_4"),
                SoundEvents.f_12503_));

    }

    /**
     * Reduces the value to one cycle, then tests the window from 13000 inclusive to 23000
     * exclusive. 37000 becomes 13000, which is night; 47000 becomes 23000, which is not. A
     * negative value keeps its sign under % and is never night.
     */
    private static boolean isNight(long dayTime) {
        long time = dayTime % 24000;
        return time >= 13000 && time < 23000;
    }
}
