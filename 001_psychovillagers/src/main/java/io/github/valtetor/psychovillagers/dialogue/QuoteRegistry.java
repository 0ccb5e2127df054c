/*
 * Holds the fixed set of villager dialogue lines and the world queries they depend on. The static
 * block builds one Quote per line. Each Quote takes an id, a number, a function returning a
 * constant, a predicate over the talk context, a generator that builds the Component to show, a
 * sound and, for some, a QuoteType. Predicates read the player's progress flags and counters, the
 * speaking villager's memory and profile, and nearby villagers found by the three public search
 * helpers. Generators often pick among several message keys with random draws. Some of them fill
 * in names or positions taken from the same memory or from a nearby-villager search.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.WandererEventHandler;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.util.Chance;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Has only static members; the list is filled once, when the class is first initialised.
 */
public final class QuoteRegistry {
    /**
     * Entries keep the order in which the static block adds them, so the list order is the order
     * written below.
     */
    private static final List<Quote> QUOTES = new ArrayList<>();

    static {
        // Night check example: dayTime 37000 gives 13000, which fails the strict greater-than, so
        // the quote does not apply; 37001 gives 13001 and does.
        QUOTES.add(new Quote("generic_night", 5,
            ctx -> 400,
            // night spans ticks 13000..23000 of the 24000-tick day
            ctx -> ctx.dayTime() % 24000L > 13000L && ctx.dayTime() % 24000L < 23000L,
            ctx -> {
                // nextFloat is in [0,1), so each of the three keys covers roughly a third of the
                // range; r = 0.5 passes the first test, fails it (0.5 is not below 0.333), then
                // selects key .1.
                float r = ThreadLocalRandom.current().nextFloat();
                if (r < 0.333) return Component.m_237115_("quote.psycho_villagers.generic_night.0");
                if (r < 0.666) return Component.m_237115_("quote.psycho_villagers.generic_night.1");
                return Component.m_237115_("quote.psycho_villagers.generic_night.2");
            },
            SoundEvents.f_12507_));

        // Applies only when the speaker's memory holds no recent death at the current game time,
        // so it never competes with witness_death.
        QUOTES.add(new Quote("generic_1", 0,
            ctx -> 40,
            ctx -> !ctx.memory().hasRecentDeath(ctx.gameTime()),
            ctx -> Component.m_237115_("quote.psycho_villagers.generic_1"),
            SoundEvents.f_12509_));

        // generic_2, generic_3 and generic_4 share the same condition: at least one serial-killer
        // villager inside the psychoNear search region around the player.
        QUOTES.add(new Quote("generic_2", 0,
            ctx -> 40,
            ctx -> psychoNear(ctx.player()),
            ctx -> Component.m_237115_("quote.psycho_villagers.generic_2"),
            SoundEvents.f_12503_));

        QUOTES.add(new Quote("generic_3", 0,
            ctx -> 40,
            ctx -> psychoNear(ctx.player()),
            ctx -> Component.m_237115_("quote.psycho_villagers.generic_3"),
            SoundEvents.f_12503_));

        QUOTES.add(new Quote("generic_4", 0,
            ctx -> 40,
            ctx -> psychoNear(ctx.player()),
            ctx -> Component.m_237115_("quote.psycho_villagers.generic_4"),
            SoundEvents.f_12507_));

        // Besides a nearby psycho, needs some villager other than the speaker whose own memory
        // holds a recent death.
        QUOTES.add(new Quote("generic_5", 0,
            ctx -> 40,
            ctx -> psychoNear(ctx.player()) && villagersNearWithUsefulInfo(ctx.player()).stream().anyMatch(e -> e != ctx.villager()),
            ctx -> Component.m_237115_("quote.psycho_villagers.generic_5"),
            SoundEvents.f_12503_));

        // Same condition as generic_5.
        QUOTES.add(new Quote("generic_6", 0,
            ctx -> 40,
            ctx -> psychoNear(ctx.player()) && villagersNearWithUsefulInfo(ctx.player()).stream().anyMatch(e -> e != ctx.villager()),
            ctx -> {
                // The filter adds an m_8077_() test that the predicate does not, so this can still
                // fall back to "someone" when the only other informed villagers fail that test.
                String villagerName = villagersNearWithUsefulInfo(ctx.player()).stream()
                    .filter(e -> e != ctx.villager() && e.m_8077_())
                    .findFirst()
                    .map(Entity::m_7770_)
                    .map(Component::getString)
                    .orElse("someone");
                return Component.m_237110_("quote.psycho_villagers.generic_6", villagerName);
            },
            SoundEvents.f_12503_));

        QUOTES.add(new Quote("generic_7", 0,
            ctx -> 40,
            ctx -> !psychoNear(ctx.player()) && !ctx.memory().hasRecentDeath(ctx.gameTime()),
            ctx -> Component.m_237115_("quote.psycho_villagers.generic_7"),
            SoundEvents.f_12509_));

        // Takes priority data from the speaker's memory; ONCE_PER_DAY is passed so repeat handling
        // is left to the Quote type.
        QUOTES.add(new Quote("witness_death", 10,
            ctx -> 100,
            ctx -> ctx.memory().hasRecentDeath(ctx.gameTime()),
            ctx -> {
                // Read after the predicate has confirmed hasRecentDeath for this game time.
                VillagerMemory.DeathMemory death = ctx.memory().getMostRecentDeath();

                // Checked first, so a low-courage villager (courage at most 0.1) whose roll
                // succeeds never reaches the mean or date-based lines. Either coward key is then
                // chosen by one further roll.
                if (ctx.profile().courage() <= 0.1f && Chance.roll(0.66f)) {
                    if (Chance.roll(0.5f))
                        return Component.m_237115_("quote.psycho_villagers.witness_death.coward");
                    else
                        return Component.m_237110_("quote.psycho_villagers.witness_death.coward_2",
                            death.position().m_123341_(), death.position().m_123343_());
                }

                // && binds tighter than ||, so this reads (meanness >= 0.9 and roll 0.66) or
                // (psycho and roll 0.05); a psycho with low meanness still has a small separate
                // chance.
                if (ctx.profile().meanness() >= 0.9 && Chance.roll(0.66f) || (ctx.isPsycho() && Chance.roll(0.05f))) {
                    if (Chance.roll(0.5f))
                        return Component.m_237115_("quote.psycho_villagers.witness_death.mean");
                    else
                        return Component.m_237110_("quote.psycho_villagers.witness_death.mean_2",
                            death.victimName());
                }

                // Chooses between wording for a death on the current day and wording that reports
                // how many days ago it happened.
                if (death.isToday(ctx.gameTime())) {
                    // The second roll is only made after the first fails, and the third key is
                    // used only when both fail. The .2 variant also carries the victim's name with
                    // the position values.
                    if (Chance.roll(0.33f))
                        return Component.m_237115_("quote.psycho_villagers.witness_death.today.0");
                    else if (Chance.roll(0.33f))
                        return Component.m_237110_("quote.psycho_villagers.witness_death.today.1",
                            death.position().m_123341_(), death.position().m_123343_());
                    else
                        return Component.m_237110_("quote.psycho_villagers.witness_death.today.2",
                            death.victimName(), death.position().m_123341_(), death.position().m_123343_());
                } else {
                    // Same two-roll chain as the current-day branch. Only the last key passes
                    // daysAgo, the victim name and the two position values.
                    if (Chance.roll(0.33f))
                        return Component.m_237115_("quote.psycho_villagers.witness_death.general.0");
                    else if (Chance.roll(0.33f))
                        return Component.m_237115_("quote.psycho_villagers.witness_death.general.1");
                    else
                        return Component.m_237110_("quote.psycho_villagers.witness_death.general.2",
                            death.daysAgo(ctx.gameTime()), death.victimName(), death.position().m_123341_(), death.position().m_123343_());
                }
            },
            SoundEvents.f_12506_, QuoteType.ONCE_PER_DAY));

        // Fires when an undercover mimic is among the non-headless villagers near the player and
        // there are at least two of them.
        QUOTES.add(new Quote("mimic_nearby", 5,
            ctx -> 50,
            ctx -> {
                // villagersNear is called twice, so the world is searched twice per check. The
                // mimic and the two counted villagers may or may not include the speaker.
                return villagersNear(ctx.player()).stream().anyMatch(PsychoDataUtil::isMimicUndercover) && villagersNear(ctx.player()).size() >= 2;
            },

            ctx -> {
                // A psycho speaker names the first other villager found, mimic or not, so its hint
                // may point at an innocent.
                if (ctx.isPsycho()) {
                    String otherVillager = villagersNear(ctx.player()).stream()
                        .filter(e -> e != ctx.villager())
                        .findFirst()
                        .map(Entity::m_7770_)
                        .map(Component::getString)
                        .orElse("anyone");

                    float r = ThreadLocalRandom.current().nextFloat();
                    if (r < 0.333f) return Component.m_237110_("quote.psycho_villagers.mimic_nearby.0", otherVillager);
                    if (r < 0.666f) return Component.m_237110_("quote.psycho_villagers.mimic_nearby.1", otherVillager);
                    return Component.m_237110_("quote.psycho_villagers.mimic_nearby.2", otherVillager);
                }

                // A non-psycho speaker names the first other villager that really is an undercover
                // mimic. It falls back to "anyone" if, for example, the only mimic found is the
                // speaker itself.
                String otherVillager = villagersNear(ctx.player()).stream()
                    .filter(e -> e != ctx.villager() && PsychoDataUtil.isMimicUndercover(e))
                    .findFirst()
                    .map(Entity::m_7770_)
                    .map(Component::getString)
                    .orElse("anyone");

                float r = ThreadLocalRandom.current().nextFloat();
                if (r < 0.333f) return Component.m_237110_("quote.psycho_villagers.mimic_nearby.0", otherVillager);
                if (r < 0.666f) return Component.m_237110_("quote.psycho_villagers.mimic_nearby.1", otherVillager);
                return Component.m_237110_("quote.psycho_villagers.mimic_nearby.2", otherVillager);
            },
            SoundEvents.f_12503_, QuoteType.ONCE_PER_DAY));

        // Applies after the headless villager was seen but before the door was opened for it; the
        // two follow-ups below need both flags.
        QUOTES.add(new Quote("player_saw_headless", 5,
            ctx -> 50,
            ctx -> ctx.progress().has(ProgressFlag.SAW_HEADLESS_VILLAGER) &&
                !ctx.progress().has(ProgressFlag.OPENED_DOOR_FOR_HEADLESS),
            ctx -> {
                if (Chance.roll(0.5f)) return Component.m_237115_("quote.psycho_villagers.player_saw_headless.0");
                else return Component.m_237115_("quote.psycho_villagers.player_saw_headless.1");
            },
            SoundEvents.f_12503_, QuoteType.ONCE));
        // player_saw_headless_2 and player_saw_headless_3 share the same condition and differ only
        // in their message key.
        QUOTES.add(new Quote("player_saw_headless_2", 5,
            ctx -> 50,
            ctx -> ctx.progress().has(ProgressFlag.SAW_HEADLESS_VILLAGER) &&
                ctx.progress().has(ProgressFlag.OPENED_DOOR_FOR_HEADLESS),
            ctx -> {
                return Component.m_237115_("quote.psycho_villagers.player_saw_headless_2");
            },
            SoundEvents.f_12503_, QuoteType.ONCE));
        QUOTES.add(new Quote("player_saw_headless_3", 5,
            ctx -> 50,
            ctx -> ctx.progress().has(ProgressFlag.SAW_HEADLESS_VILLAGER) &&
                ctx.progress().has(ProgressFlag.OPENED_DOOR_FOR_HEADLESS),
            ctx -> {
                return Component.m_237115_("quote.psycho_villagers.player_saw_headless_3");
            },
            SoundEvents.f_12503_, QuoteType.ONCE));

        // Either corpse flag enables this quote.
        QUOTES.add(new Quote("player_examined_corpse", 5,
            ctx -> 45,
            ctx -> ctx.progress().has(ProgressFlag.EXAMINED_VILLAGER_CORPSE) ||
                ctx.progress().has(ProgressFlag.EXAMINED_ANIMAL_CORPSE),
            ctx -> {
                // If both flags are set, the villager-corpse wording wins.
                if (ctx.progress().has(ProgressFlag.EXAMINED_VILLAGER_CORPSE))
                    return Component.m_237115_("quote.psycho_villagers.player_examined_corpse.villager");
                else
                    return Component.m_237115_("quote.psycho_villagers.player_examined_corpse.animal");
            },
            SoundEvents.f_12503_, QuoteType.ONCE));

        // From here on, most quotes pass QuoteType.ONCE and key off a single progress flag or
        // counter threshold.
        QUOTES.add(new Quote("player_killed_by_psycho", 5,
            ctx -> 70,
            ctx -> ctx.progress().has(ProgressFlag.KILLED_BY_PSYCHO),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_by_psycho"),
            SoundEvents.f_12506_, QuoteType.ONCE));

        QUOTES.add(new Quote("player_killed_psycho", 5,
            ctx -> 65,
            ctx -> ctx.progress().has(ProgressFlag.KILLED_PSYCHO),
            ctx -> {
                // Only a psycho speaker can give the .psycho line, and only when its roll
                // succeeds; everyone else gets .general.
                if (ctx.isPsycho() && Chance.roll(0.1f)) {
                    return Component.m_237115_("quote.psycho_villagers.player_killed_psycho.psycho");
                } else {
                    return Component.m_237115_("quote.psycho_villagers.player_killed_psycho.general");
                }
            },
            SoundEvents.f_12503_, QuoteType.ONCE));

        QUOTES.add(new Quote("player_paranoia", 5,
            ctx -> 40,
            ctx -> ctx.progress().has(ProgressFlag.EXPERIENCED_PARANOIA),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_paranoia"),
            SoundEvents.f_12503_, QuoteType.ONCE));
        QUOTES.add(new Quote("player_punished", 5,
            ctx -> 55,
            ctx -> ctx.progress().has(ProgressFlag.KILLED_PSYCHO_WANDERER),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_punished"),
            SoundEvents.f_12506_, QuoteType.ONCE));

        QUOTES.add(new Quote("player_survived_chase", 5,
            ctx -> 50,
            ctx -> ctx.progress().has(ProgressFlag.SURVIVED_PSYCHO_CHASE),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_survived_chase"),
            SoundEvents.f_12503_, QuoteType.ONCE));
        QUOTES.add(new Quote("player_heard_scream", 5,
            ctx -> 35,
            ctx -> ctx.progress().has(ProgressFlag.HEARD_ECHO_SCREAM),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_heard_scream"),
            SoundEvents.f_12503_, QuoteType.ONCE));
        // Meant for a player who has been near a psycho without the ENCOUNTERED_PSYCHO flag being
        // set; once it is set this quote no longer applies.
        QUOTES.add(new Quote("player_was_near_psycho", 5,
            ctx -> 30,
            ctx -> ctx.progress().has(ProgressFlag.WAS_NEAR_PSYCHO) &&
                !ctx.progress().has(ProgressFlag.ENCOUNTERED_PSYCHO),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_was_near_psycho"),
            SoundEvents.f_12503_, QuoteType.ONCE));

        // Counter thresholds are inclusive: the tenth quote heard is enough here, five examined
        // corpses for the next one, three psycho kills after that.
        QUOTES.add(new Quote("player_questioned_many", 5,
            ctx -> 25,
            ctx -> ctx.progress().quotesHeard() >= 10,
            ctx -> Component.m_237115_("quote.psycho_villagers.player_questioned_many"),
            SoundEvents.f_12503_, QuoteType.ONCE));
        QUOTES.add(new Quote("player_examined_many_corpses", 5,
            ctx -> 30,
            ctx -> ctx.progress().corpsesExamined() >= 5,
            ctx -> Component.m_237115_("quote.psycho_villagers.player_examined_many_corpses"),
            SoundEvents.f_12503_, QuoteType.ONCE));
        // Same psycho-only branch as player_killed_psycho.
        QUOTES.add(new Quote("player_killed_many_psychos", 5,
            ctx -> 35,
            ctx -> ctx.progress().psychoKills() >= 3,
            ctx -> {
                if (ctx.isPsycho() && Chance.roll(0.1f)) {
                    return Component.m_237115_("quote.psycho_villagers.player_killed_many_psychos.psycho");
                } else {
                    return Component.m_237115_("quote.psycho_villagers.player_killed_many_psychos.general");
                }
            },
            SoundEvents.f_12506_, QuoteType.ONCE));
        QUOTES.add(new Quote("player_killed_by_psycho_many", 5,
            ctx -> 40,
            ctx -> ctx.progress().deathsByPsycho() >= 2,
            ctx -> Component.m_237115_("quote.psycho_villagers.player_killed_by_psycho_many"),
            SoundEvents.f_12506_, QuoteType.ONCE));
        QUOTES.add(new Quote("player_saw_headless_many", 5,
            ctx -> 30,
            ctx -> ctx.progress().headlessVillagersSeen() >= 3,
            ctx -> Component.m_237115_("quote.psycho_villagers.player_saw_headless_many"),
            SoundEvents.f_12503_, QuoteType.ONCE));
        // firstEncounterDay of -1 means no first encounter is recorded and blocks the quote. For
        // example, first day 3 and current day 10 gives 7, which meets the threshold.
        QUOTES.add(new Quote("player_long_time", 5,
            ctx -> 20,
            ctx -> ctx.progress().firstEncounterDay() != -1 &&
                (ctx.currentDay() - ctx.progress().firstEncounterDay()) >= 7,
            ctx -> Component.m_237115_("quote.psycho_villagers.player_long_time"),
            SoundEvents.f_12503_, QuoteType.ONCE));

        // wanderer_1 and wanderer_2 need only that the speaker is a wanderer and carry
        // QuoteType.ONCE; wanderer_3 to wanderer_5 pass no type.
        QUOTES.add(new Quote("wanderer_1", 10,
            ctx -> 30,
            ctx -> WandererEventHandler.isWanderer(ctx.villager()),
            ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_1"),
            SoundEvents.f_12503_, QuoteType.ONCE));

        QUOTES.add(new Quote("wanderer_2", 10,
            ctx -> 30,
            ctx -> WandererEventHandler.isWanderer(ctx.villager()),
            ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_2"),
            SoundEvents.f_12503_, QuoteType.ONCE));

        // For a wanderer, wanderer_3, wanderer_4 and wanderer_5 split the cases: a recent death
        // selects 4, otherwise a nearby psycho selects 3, otherwise 5. Exactly one of the three
        // holds at a given moment.
        QUOTES.add(new Quote("wanderer_3", 10,
            ctx -> 30,
            ctx -> WandererEventHandler.isWanderer(ctx.villager()) && !ctx.memory().hasRecentDeath(ctx.gameTime()) && psychoNear(ctx.player()),
            ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_3"),
            SoundEvents.f_12503_));

        QUOTES.add(new Quote("wanderer_4", 10,
            ctx -> 30,
            ctx -> WandererEventHandler.isWanderer(ctx.villager()) && ctx.memory().hasRecentDeath(ctx.gameTime()),
            ctx -> {
                // Guarded by the hasRecentDeath check in the predicate above.
                VillagerMemory.DeathMemory death = ctx.memory().getMostRecentDeath();
                // Both keys receive the same two position values; only the wording differs by
                // whether the death was on the current day.
                if (death.isToday(ctx.gameTime())) {
                    return Component.m_237110_("quote.psycho_villagers.wanderer_4.today",
                        death.position().m_123341_(), death.position().m_123343_());
                } else {
                    return Component.m_237110_("quote.psycho_villagers.wanderer_4.past",
                        death.position().m_123341_(), death.position().m_123343_());
                }
            },
            SoundEvents.f_12503_));

        QUOTES.add(new Quote("wanderer_5", 10,
            ctx -> 30,
            ctx -> WandererEventHandler.isWanderer(ctx.villager()) && !ctx.memory().hasRecentDeath(ctx.gameTime()) && !psychoNear(ctx.player()),
            ctx -> Component.m_237115_("quote.psycho_villagers.wanderer_5"),
            SoundEvents.f_12503_));

        QUOTES.add(new Quote("player_heard_siren", 5,
            ctx -> 30,
            ctx -> ctx.progress().has(ProgressFlag.HEARD_PURGE_SIREN),
            ctx -> Component.m_237115_("quote.psycho_villagers.player_heard_siren"),
            SoundEvents.f_12503_, QuoteType.ONCE));

        QUOTES.add(new Quote("purge_general_1", 10,
            ctx -> 30,
            ctx -> PurgeConfig.enabled && ctx.player().m_9236_().m_46462_(),
            ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_1"),
            SoundEvents.f_12503_));
        QUOTES.add(new Quote("purge_general_2", 10,
            ctx -> 50,
            ctx -> PurgeConfig.enabled && ctx.player().m_9236_().m_46462_() && !ctx.isPsycho(),
            ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_2"),
            SoundEvents.f_12503_));
        QUOTES.add(new Quote("purge_general_3", 10,
            ctx -> 30,
            ctx -> PurgeConfig.enabled && ctx.player().m_9236_().m_46461_(),
            ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_3"),
            SoundEvents.f_12503_));
        QUOTES.add(new Quote("purge_general_4", 10,
            ctx -> 30,
            ctx -> PurgeConfig.enabled && ctx.player().m_9236_().m_46461_(),
            ctx -> Component.m_237115_("quote.psycho_villagers.purge_general_4"),
            SoundEvents.f_12503_));

        // Driven by the speaker's own witnessed-murder memory rather than a death memory.
        QUOTES.add(new Quote("witnessed_murder", 10,
            ctx -> 100,
            ctx -> ctx.memory().hasRecentWitnessedMurder(ctx.gameTime()),
            ctx -> {
                // Fetched before the psycho branch but only used by the non-psycho lines further
                // down.
                VillagerMemory.WitnessedMurderMemory murder = ctx.memory().getMostRecentWitnessedMurder();

                // A psycho speaker ignores the memory and accuses the first other nearby villager
                // that is not a serial killer, or "someone".
                if (ctx.isPsycho()) {
                    String innocent = villagersNear(ctx.player()).stream()
                        .filter(v -> v != ctx.villager() && !PsychoDataUtil.isSerialKiller(v))
                        .findFirst()
                        .map(VillagerData::getName)
                        .orElse("someone");

                    float r = ThreadLocalRandom.current().nextFloat();
                    if (r < 0.5f) {
                        // The .name key receives the same innocent name twice.
                        return Component.m_237110_("quote.psycho_villagers.witnessed_murder.psycho.name",
                            innocent, innocent);
                    } else {
                        return Component.m_237110_("quote.psycho_villagers.witnessed_murder.psycho.profession",
                            innocent);
                    }
                }

                // A villager with courage at most 0.2 whose roll succeeds gives the scared line
                // before the weighted draw below.
                if (ctx.profile().courage() <= 0.2f && Chance.roll(0.7f)) {
                    return Component.m_237115_("quote.psycho_villagers.witnessed_murder.scared");
                }

                // Weighted draw: below 0.55 (55%) names the killer's profession, 0.55 to 0.8 (25%)
                // names the killer, the rest (20%) gives the scared line; r = 0.7 picks the name.
                float r = ThreadLocalRandom.current().nextFloat();
                if (r < 0.55f) {
                    return Component.m_237110_("quote.psycho_villagers.witnessed_murder.profession",
                        translateProfession(murder.killerProfession()));
                } else if (r < 0.8f) {
                    return Component.m_237110_("quote.psycho_villagers.witnessed_murder.name",
                        murder.killerName());
                } else {
                    return Component.m_237115_("quote.psycho_villagers.witnessed_murder.scared");
                }
            },
            SoundEvents.f_12506_, QuoteType.ONCE_PER_DAY));

        // The two halves are split by isPsycho, so a psycho needs a recent witness in memory and
        // anyone else needs a recently witnessed murder.
        QUOTES.add(new Quote("killer_framing", 10,
            ctx -> 100,
            ctx -> (ctx.isPsycho() && ctx.memory().hasRecentWitness(ctx.gameTime()))
                || (!ctx.isPsycho() && ctx.memory().hasRecentWitnessedMurder(ctx.gameTime())),
            ctx -> {
                String name;
                // A psycho names the most recent villager that saw it; a non-psycho names the
                // first other nearby villager, or "someone".
                if (ctx.isPsycho()) {
                    name = ctx.memory().getMostRecentWitness().witnessName();
                } else {
                    name = villagersNear(ctx.player()).stream()
                        .filter(v -> v != ctx.villager())
                        .findFirst()
                        .map(VillagerData::getName)
                        .orElse("someone");
                }

                float r = ThreadLocalRandom.current().nextFloat();
                if (r < 0.333f) return Component.m_237110_("quote.psycho_villagers.killer_framing.0", name);
                if (r < 0.666f) return Component.m_237110_("quote.psycho_villagers.killer_framing.1", name);
                return Component.m_237110_("quote.psycho_villagers.killer_framing.2", name);
            },
            SoundEvents.f_12503_, QuoteType.ONCE_PER_DAY));
    }

    /**
     * Returns the backing list itself, not a copy, so every caller sees the same entries in the
     * same order.
     */
    public static List<Quote> all() {
        return QUOTES;
    }

    /**
     * Searches entities around the player in the region from m_82400_(128.0) on the player's
     * bounding box, keeping only villagers that PsychoDataUtil reports as serial killers. It
     * returns true as soon as the result is non-empty.
     */
    public static boolean psychoNear(ServerPlayer player) {
        List<Entity> closeVillagers = player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(128.0), entity -> entity instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager));
        return !closeVillagers.isEmpty();
    }

    /**
     * Each candidate is tested against its own memory, at the time value read from its own level.
     */
    public static List<Villager> villagersNearWithUsefulInfo(ServerPlayer player) {
        List<Entity> closeVillagers = player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(128.0), entity -> entity instanceof Villager villager && VillagerData.getMemory(villager).hasRecentDeath(villager.m_9236_().m_46467_()));
        // The cast cannot fail because the predicate only admits Villager instances; Stream.toList
        // returns an unmodifiable list.
        return closeVillagers.stream().map(e -> (Villager)e).toList();
    }

    /**
     * Uses the same search region as psychoNear and keeps every villager except headless ones. The
     * speaker itself can be in the result, which is why callers filter it out.
     */
    public static List<Villager> villagersNear(ServerPlayer player) {
        List<Entity> closeVillagers = player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(128.0), entity -> entity instanceof Villager villager && !(villager instanceof HeadlessVillagerEntity));
        return closeVillagers.stream().map(e -> (Villager)e).toList();
    }

    /**
     * Maps a stored profession key to English text with an article. "priest" becomes "a cleric",
     * "blacksmith" becomes "a toolsmith", and any unlisted key yields "someone". A null key makes
     * the String switch throw NullPointerException.
     */
    private static String translateProfession(String professionKey) {
        return switch (professionKey) {
            case "farmer" -> "a farmer";
            case "librarian" -> "a librarian";
            case "priest" -> "a cleric";
            case "blacksmith" -> "a toolsmith";
            case "butcher" -> "a butcher";
            case "weaponsmith" -> "a weaponsmith";
            case "armorer" -> "an armorer";
            case "fletcher" -> "a fletcher";
            case "shepherd" -> "a shepherd";
            case "mason" -> "a mason";
            case "cartographer" -> "a cartographer";
            case "leatherworker" -> "a leatherworker";
            case "fisherman" -> "a fisherman";
            case "nitwit" -> "a nitwit";
            default -> "someone";
        };
    }
}
