/*
 * Adds three reaction quotes to a shared list: one for a remembered death, one for a witnessed
 * murder and one that puts blame for a killing on someone. Each Quote pairs a condition on the
 * speaker's memory with a generator that picks a line through random rolls weighed by courage,
 * meanness and psycho state, plus a sound and the gate from QuoteGate.playerDaily(). Each
 * generator reads the most recent memory entry without a null check, so it depends on its
 * condition having just found such an entry.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.util.Chance;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

final class WitnessQuotes {
    private WitnessQuotes() {
    }

    static void register(List<Quote> quotes) {
        quotes.add(
                new Quote("witness_death", QuotePriority.REACTION, ctx -> ctx.memory().hasRecentDeath(ctx.gameTime()), ctx -> {
                    VillagerMemory.DeathMemory death = ctx.memory().getMostRecentDeath();
                    // Cowards are tested first. Courage at or below 0.1 plus a 0.66 roll returns
                    // before the meanness test is made, so a fearful villager that passes never
                    // gives a mean line.
                    if (ctx.profile().courage() <= 0.1f && Chance.roll(0.66f)) {
                        if (Chance.roll(0.5f)) {
                            return Component.m_237115_("quote.psycho_villagers.witness_death.coward");
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.witness_death.coward_2", death.position().m_123341_(), death.position().m_123343_());
                        }
                    }

                    // A villager with meanness of 0.9 or more passes on a 0.66 roll. If that roll
                    // fails, a psycho of any meanness can still pass on a separate 0.05 roll.
                    if ((ctx.profile().meanness() >= 0.9 && Chance.roll(0.66f)) || (ctx.isPsycho() && Chance.roll(0.05f))) {
                        if (Chance.roll(0.5f)) {
                            return Component.m_237115_("quote.psycho_villagers.witness_death.mean");
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.witness_death.mean_2", death.victimName());
                        }
                    }

                    if (death.isToday(ctx.gameTime())) {
                        // The rolls are chained. If Chance.roll(p) succeeds with probability p,
                        // the three lines come out near 33%, 0.67 × 0.33 ≈ 22% and the remaining
                        // 45%.
                        if (Chance.roll(0.33f)) {
                            return Component.m_237115_("quote.psycho_villagers.witness_death.today.0");
                        } else if (Chance.roll(0.33f)) {
                            return Component.m_237110_("quote.psycho_villagers.witness_death.today.1", death.position().m_123341_(), death.position().m_123343_());
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.witness_death.today.2", death.victimName(), death.position().m_123341_(), death.position().m_123343_());
                        }
                    } else {
                        // This uses the same chained split as a death today. Only the last line
                        // adds the days since the death, alongside the victim's name and the two
                        // position coordinates.
                        if (Chance.roll(0.33f)) {
                            return Component.m_237115_("quote.psycho_villagers.witness_death.general.0");
                        } else if (Chance.roll(0.33f)) {
                            return Component.m_237115_("quote.psycho_villagers.witness_death.general.1");
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.witness_death.general.2", death.daysAgo(ctx.gameTime()), death.victimName(), death.position().m_123341_(), death.position().m_123343_());
                        }
                    }
                }, SoundEvents.f_12506_, QuoteGate.playerDaily())
        );

        quotes.add(
                new Quote("witnessed_murder", QuotePriority.REACTION, ctx -> ctx.memory().hasRecentWitnessedMurder(ctx.gameTime()), ctx -> {
                    VillagerMemory.WitnessedMurderMemory murder = ctx.memory().getMostRecentWitnessedMurder();

                    // Psychos always return inside this block, so they never reach the scared or
                    // truthful lines and instead name a random innocent suspect.
                    if (ctx.isPsycho()) {
                        var innocent = QuoteHelpers.randomInnocentSuspectName(ctx);
                        // nextFloat is uniform in [0, 1), so each psycho line is picked half the
                        // time. The name line receives the same suspect as both of its arguments.
                        float r = ThreadLocalRandom.current().nextFloat();

                        if (r < 0.5f)
                            return Component.m_237110_("quote.psycho_villagers.witnessed_murder.psycho.name", innocent, innocent);
                        else
                            return Component.m_237110_("quote.psycho_villagers.witnessed_murder.psycho.profession", innocent);
                    }

                    if (ctx.profile().courage() <= 0.2f && Chance.roll(0.7f))
                        return Component.m_237115_("quote.psycho_villagers.witnessed_murder.scared");

                    // One draw picks all three outcomes. Below 0.55 names the killer's profession
                    // (55%), 0.55 up to 0.8 names the killer (25%), and the rest gives the scared
                    // line (20%).
                    float r = ThreadLocalRandom.current().nextFloat();

                    if (r < 0.55f) {
                        return Component.m_237110_("quote.psycho_villagers.witnessed_murder.profession", QuoteHelpers.professionName(murder.killerProfession()));
                    } else if (r < 0.8f) {
                        // A killer whose profession field is the literal "player" gets the neutral
                        // wording.
                        if ("player".equals(murder.killerProfession())) {
                            return Component.m_237110_("quote.psycho_villagers.witnessed_murder.name.neutral", murder.killerName());
                        } else {
                            return Component.m_237110_("quote.psycho_villagers.witnessed_murder.name", murder.killerName());
                        }
                    } else
                        return Component.m_237115_("quote.psycho_villagers.witnessed_murder.scared");
                }, SoundEvents.f_12506_, QuoteGate.playerDaily())
        );

        quotes.add(
                new Quote("killer_framing", QuotePriority.REACTION, ctx -> ctx.isPsycho() ? ctx.memory().hasRecentWitness(ctx.gameTime()) : ctx.memory().hasRecentWitnessedMurder(ctx.gameTime()), ctx -> {
                    // The condition splits by role. A psycho needs a recent witness memory, anyone
                    // else a recently witnessed murder, and the name chosen below follows the same
                    // split.
                    Component name;

                    if (ctx.isPsycho()) {
                        // A psycho names its most recent witness as plain literal text.
                        name = Component.m_237113_(ctx.memory().getMostRecentWitness().witnessName());
                    } else {
                        name = QuoteHelpers.randomSuspectName(ctx);
                    }

                    // The thresholds 0.333 and 0.666 split the draw into near-equal thirds, with
                    // the last slightly larger at 0.334.
                    float r = ThreadLocalRandom.current().nextFloat();

                    if (r < 0.333f) {
                        return Component.m_237110_("quote.psycho_villagers.killer_framing.0", name);
                    } else if (r < 0.666f) {
                        return Component.m_237110_("quote.psycho_villagers.killer_framing.1", name);
                    } else {
                        return Component.m_237110_("quote.psycho_villagers.killer_framing.2", name);
                    }
                }, SoundEvents.f_12503_, QuoteGate.playerDaily())
        );
    }
}
