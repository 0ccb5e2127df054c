/*
 * Adds the story quotes, which react to the player's recorded progress: flags set by events, and
 * counters such as kills, deaths and corpses examined. Every entry has STORY priority and the
 * once-per-player gate, so each id is heard at most once by a player as far as that gate enforces
 * it. Several entries come in pairs that split on flags or on whether the speaker is a psycho, so
 * that only one of the pair is eligible in a given context.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.util.Chance;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

final class ProgressQuotes {
    private ProgressQuotes() {
    }

    static void register(List<Quote> quotes) {
        // Eligible only between seeing a headless villager and opening the door for one. Once the
        // door flag is set, the _2 and _3 quotes take over.
        quotes.add(new Quote("player_saw_headless", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.SAW_HEADLESS_VILLAGER) && !ctx.progress().has(ProgressFlag.OPENED_DOOR_FOR_HEADLESS),
                ctx -> {
                    // Chance.roll(0.5F) picks between the two text variants, so each call may
                    // return a different one.
                    if (Chance.roll(0.5F)){
                        return Component.m_237115_("quote.psycho_villagers.player_saw_headless.0");
                    }else {
                        return Component.m_237115_("quote.psycho_villagers.player_saw_headless.1");
                    }
                },
                SoundEvents.f_12503_,
                QuoteGate.playerOnce()));

        // This quote and the next share the same condition. They have separate ids, so the
        // once-per-player gate tracks them independently.
        quotes.add(new Quote("player_saw_headless_2", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.SAW_HEADLESS_VILLAGER) && ctx.progress().has(ProgressFlag.OPENED_DOOR_FOR_HEADLESS),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_saw_headless_2"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_saw_headless_3", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.SAW_HEADLESS_VILLAGER) && ctx.progress().has(ProgressFlag.OPENED_DOOR_FOR_HEADLESS),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_saw_headless_3"),
                SoundEvents.f_12503_,
                QuoteGate.playerOnce()));

        // Either corpse flag makes it eligible. When both are set, the villager-corpse text is
        // chosen because it is tested first.
        quotes.add(new Quote("player_examined_corpse", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.EXAMINED_VILLAGER_CORPSE) || ctx.progress().has(ProgressFlag.EXAMINED_ANIMAL_CORPSE),
                ctx -> {if (ctx.progress().has(ProgressFlag.EXAMINED_VILLAGER_CORPSE)){
                    return Component.m_237115_("quote.psycho_villagers.player_examined_corpse.villager");} else {
                    return Component.m_237115_("quote.psycho_villagers.player_examined_corpse.animal");
                }}, SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_killed_by_psycho", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.KILLED_BY_PSYCHO),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_by_psycho"), SoundEvents.f_12506_, QuoteGate.playerOnce()));

        // Paired with the mock variant below. The isPsycho test makes exactly one of the two
        // eligible for a given speaker.
        quotes.add(new Quote("player_killed_psycho", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.KILLED_PSYCHO) && !ctx.isPsycho(),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_psycho.general"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_killed_psycho_mock", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.KILLED_PSYCHO) && ctx.isPsycho(),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_psycho.psycho"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_paranoia", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.EXPERIENCED_PARANOIA),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_paranoia"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_punished", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.KILLED_PSYCHO_WANDERER),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_punished"), SoundEvents.f_12506_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_survived_chase", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.SURVIVED_PSYCHO_CHASE),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_survived_chase"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_heard_scream", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.HEARD_ECHO_SCREAM),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_heard_scream"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        // Eligible only while the player has been near a psycho but has no ENCOUNTERED_PSYCHO
        // flag.
        quotes.add(new Quote("player_was_near_psycho", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.WAS_NEAR_PSYCHO) && !ctx.progress().has(ProgressFlag.ENCOUNTERED_PSYCHO),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_was_near_psycho"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        // The counter thresholds use >=, so the quote becomes eligible on the exact count. For
        // example, the tenth quote heard qualifies here.
        quotes.add(new Quote("player_questioned_many", QuotePriority.STORY,
                ctx -> ctx.progress().quotesHeard() >= 10L,
                ctx -> Component.m_237115_("quote.psycho_villagers.player_questioned_many"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_examined_many_corpses", QuotePriority.STORY,
                ctx -> ctx.progress().corpsesExamined() >= 5L,
                ctx -> Component.m_237115_("quote.psycho_villagers.player_examined_many_corpses"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        // Three or more psycho kills, split between psycho and non-psycho speakers the same way as
        // the single-kill pair.
        quotes.add(new Quote("player_killed_many_psychos", QuotePriority.STORY,
                ctx -> ctx.progress().psychoKills() >= 3L && !ctx.isPsycho(),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_many_psychos.general"), SoundEvents.f_12506_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_killed_many_psychos_mock", QuotePriority.STORY,
                ctx -> ctx.progress().psychoKills() >= 3L && ctx.isPsycho(),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_many_psychos.psycho"), SoundEvents.f_12506_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_killed_by_psycho_many", QuotePriority.STORY,
                ctx -> ctx.progress().deathsByPsycho() >= 2L,
                ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_by_psycho_many"), SoundEvents.f_12506_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_saw_headless_many", QuotePriority.STORY,
                ctx -> ctx.progress().headlessVillagersSeen() >= 3L,
                ctx -> Component.m_237115_("quote.psycho_villagers.player_saw_headless_many"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        // -1 means no first encounter is recorded. Without that check, -1 would be treated as a
        // real day and the quote would unlock on day 6. For example, a first encounter on day 3
        // passes on day 10 (7 days) but not on day 9.
        quotes.add(new Quote("player_long_time", QuotePriority.STORY,
                ctx -> ctx.progress().firstEncounterDay() != -1L && (ctx.currentDay() - ctx.progress().firstEncounterDay()) >= 7L,
                ctx -> Component.m_237115_("quote.psycho_villagers.player_long_time"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

        quotes.add(new Quote("player_heard_siren", QuotePriority.STORY,
                ctx -> ctx.progress().has(ProgressFlag.HEARD_PURGE_SIREN),
                ctx -> Component.m_237115_("quote.psycho_villagers.player_heard_siren"), SoundEvents.f_12503_, QuoteGate.playerOnce()));

    }
}
