/*
 * Supplies the attacked_by_psycho quote, in which a villager with a stored psycho attack record
 * talks about it. register adds the quote with a condition that findMemory returns a record.
 * message builds the text from that same lookup and picks a translation key at random. afterSaid
 * runs after the quote is said: for a non-psycho speaker it finds the live attacker, adds the
 * speaker to the attacker's memory as a witness, and clears the speaker's attack record. A psycho
 * speaker reads its victim record instead of its attacker record.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.server.psycho.PsychoAttackData;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

import org.jetbrains.annotations.Nullable;

/**
 * Handles the villager's reaction to an attack by a nearby psycho.
 */
final class AttackQuotes {

    private static final String QUOTE_ID = "attacked_by_psycho";
    /**
     * Limit for the attacker lookup. It is compared against squared distance, so it becomes 9216.
     */
    private static final double PSYCHO_RANGE = 96.0;

    private AttackQuotes() {}

    /** Adds the {@code attacked_by_psycho} quote. */
    static void register(List<Quote> quotes) {
        // The condition and the message each call findMemory again, so the text comes from the
        // same record that made the quote eligible.
        quotes.add(new Quote(
                QUOTE_ID, QuotePriority.EVENT,
                ctx -> findMemory(ctx) != null,
                AttackQuotes::message,
                SoundEvents.f_12506_, QuoteGate.villagerOnce()
        ));
    }

    /** Builds the quote text. */
    private static Component message(DialogueContext ctx) {
        PsychoAttackData.Attack memory = findMemory(ctx);
        // Fallback when the record is gone by the time the text is built.
        if (memory == null) return Component.m_237115_("quote.psycho_villagers." + QUOTE_ID + ".fact.0");

        // A psycho picks the other party's name or profession with even odds, then one of two
        // variants, so each of the four keys has a 25% chance.
        if (ctx.isPsycho()) {
            if (ThreadLocalRandom.current().nextBoolean()) {
                return ThreadLocalRandom.current().nextBoolean()
                        ? Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".name.0", memory.otherName())
                        : Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".name.1", memory.otherName());
            }
            Component profession = QuoteHelpers.professionName(memory.otherProfession());
            return ThreadLocalRandom.current().nextBoolean()
                    ? Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".job.0", profession)
                    : Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".job.1", profession);
        }

        // One roll sets the odds for a non-psycho speaker: below 0.3 a name line, below 0.6 a
        // profession line, below 0.9 a fact line, and the remaining 10% the silent key. Example: a
        // roll of 0.75 picks one of the two fact keys.
        float roll = ThreadLocalRandom.current().nextFloat();
        if (roll < 0.3f) {
            return ThreadLocalRandom.current().nextBoolean()
                    ? Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".name.0", memory.otherName())
                    : Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".name.1", memory.otherName());
        }
        if (roll < 0.6f) {
            Component profession = QuoteHelpers.professionName(memory.otherProfession());
            return ThreadLocalRandom.current().nextBoolean()
                    ? Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".job.0", profession)
                    : Component.m_237110_("quote.psycho_villagers." + QUOTE_ID + ".job.1", profession);
        }
        if (roll < 0.9f) {
            return ThreadLocalRandom.current().nextBoolean()
                    ? Component.m_237115_("quote.psycho_villagers." + QUOTE_ID + ".fact.0")
                    : Component.m_237115_("quote.psycho_villagers." + QUOTE_ID + ".fact.1");
        }
        return Component.m_237115_("quote.psycho_villagers." + QUOTE_ID + ".silent");
    }

    /** Records on the attacker that the responding villager witnessed the attack. */
    static void afterSaid(DialogueContext ctx, Quote quote) {
        // Runs only for this quote and only for a non-psycho speaker. A psycho speaker's victim
        // record is left untouched.
        if (!QUOTE_ID.equals(quote.getId()) || ctx.isPsycho()) return;

        Villager attacker = findAttacker(ctx);
        // Without a live, recent and nearby serial killer, nothing is written and the speaker's
        // attack record is kept.
        if (attacker == null) return;

        VillagerMemory attackerMemory = VillagerData.getMemory(attacker);
        attackerMemory.addWasWitnessed(new VillagerMemory.WasWitnessedMemory(
                ctx.villager().m_20148_(),
                VillagerData.getName(ctx.villager()),
                ctx.gameTime()
        ));
        // The attacker's memory is saved right after the witness entry is added. The speaker's
        // record is cleared last.
        VillagerData.saveMemory(attacker);
        PsychoAttackData.clear(ctx.villager());
    }

    // ====== LOOKUP ======

    private static @Nullable PsychoAttackData.Attack findMemory(DialogueContext ctx) {
        // A psycho speaker reads the record of its victim.
        if (ctx.isPsycho()) return PsychoAttackData.getVictim(ctx.villager());
        findAttacker(ctx);
        return PsychoAttackData.getAttacker(ctx.villager());
    }

    /** Finds the nearby serial killer that hit this villager. */
    private static @Nullable Villager findAttacker(DialogueContext ctx) {
        // Returns null for a record that is not recent at the current game time or a level that is
        // not a ServerLevel. It also returns null for an entity that is missing, is not a
        // Villager, or fails the m_6084_ or m_213877_ checks. Not being a serial killer or being
        // beyond range also gives null.
        PsychoAttackData.Attack attack = PsychoAttackData.getAttacker(ctx.villager());
        if (attack == null || !attack.isRecent(ctx.gameTime())) return null;
        if (!(ctx.villager().m_9236_() instanceof ServerLevel level)) return null;

        Entity entity = level.m_8791_(attack.otherId());
        if (!(entity instanceof Villager attacker) || !attacker.m_6084_() || attacker.m_213877_()) return null;
        if (!PsychoDataUtil.isSerialKiller(attacker)) return null;
        // Example: at 100 blocks the squared distance is 10000, which is above 9216, so the
        // attacker is rejected.
        if (attacker.m_20280_(ctx.villager()) > PSYCHO_RANGE * PSYCHO_RANGE) return null;
        return attacker;
    }

}
