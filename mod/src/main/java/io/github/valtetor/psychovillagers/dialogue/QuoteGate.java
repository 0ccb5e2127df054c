/*
 * Decides whether a quote may be spoken in a dialogue context and records that it was spoken. Each
 * factory builds a gate whose two methods read and write the same state: per-player progress, the
 * villager's stored quotes, or the villager's memory. Player gates read through ctx.progress() but
 * write through PlayerProgressManager with ctx.player(). Every gate that edits ctx.memory() then
 * calls VillagerData.saveMemory.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.villager.VillagerData;

public interface QuoteGate {

    /**
     * True when the quote may be offered now; how that is judged depends on the factory that built
     * the gate.
     */
    boolean isAvailable(DialogueContext context, String quoteId);

    /**
     * Records the quote in the same state that isAvailable checks, so the next check reflects it.
     */
    void onSaid(DialogueContext context, String quoteId);

    /**
     * Keeps no state: every quote is always available, and speaking it records nothing.
     */
    static QuoteGate none() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) { return true; }
            @Override public void onSaid(DialogueContext ctx, String id) {}
        };
    }

    /**
     * Once per player: available until consumeQuote has recorded the id for that player, then
     * never again for them.
     */
    static QuoteGate playerOnce() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return !ctx.progress().hasConsumedQuote(id);
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                PlayerProgressManager.consumeQuote(ctx.player(), id);
            }
        };
    }

    /**
     * Once per player per day: blocked after markQuoteSaidToday until ctx.currentDay() changes.
     */
    static QuoteGate playerDaily() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return !ctx.progress().hasSaidQuoteToday(id, ctx.currentDay());
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                PlayerProgressManager.markQuoteSaidToday(ctx.player(), id);
            }
        };
    }

    /**
     * Inverted sense: available only while the player holds the id as an event quote, and speaking
     * removes it, so each grant allows one use.
     */
    static QuoteGate playerEvent() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return ctx.progress().hasEventQuote(id);
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                PlayerProgressManager.removeEventQuote(ctx.player(), id);
            }
        };
    }

    /**
     * Same pattern on the villager's own stored quotes: present means available, and speaking
     * removes the quote.
     */
    static QuoteGate villagerQuote() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return VillagerData.hasQuote(ctx.villager(), id);
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                VillagerData.removeQuote(ctx.villager(), id);
            }
        };
    }

    static QuoteGate villagerMemory() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return ctx.memory().hasQuoteMemory(id, ctx.gameTime());
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                ctx.memory().clearQuoteMemory(id);
                VillagerData.saveMemory(ctx.villager());
            }
        };
    }

    /**
     * Needs a live memory entry and no mark for today; speaking clears the entry and marks the
     * day, so even a fresh entry waits until the next day.
     */
    static QuoteGate villagerMemoryDaily() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return ctx.memory().hasQuoteMemory(id, ctx.gameTime())
                        && !ctx.memory().hasSaidQuoteToday(id, ctx.currentDay());
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                ctx.memory().clearQuoteMemory(id);
                ctx.memory().markQuoteSaidToday(id, ctx.currentDay());
                VillagerData.saveMemory(ctx.villager());
            }
        };
    }

    /**
     * Once per villager rather than per player, tracked in the villager's memory.
     */
    static QuoteGate villagerOnce() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return !ctx.memory().hasConsumedQuote(id);
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                ctx.memory().consumeQuote(id);
                VillagerData.saveMemory(ctx.villager());
            }
        };
    }

    static QuoteGate villagerDaily() {
        return new QuoteGate() {
            @Override public boolean isAvailable(DialogueContext ctx, String id) {
                return !ctx.memory().hasSaidQuoteToday(id, ctx.currentDay());
            }
            @Override public void onSaid(DialogueContext ctx, String id) {
                ctx.memory().markQuoteSaidToday(id, ctx.currentDay());
                VillagerData.saveMemory(ctx.villager());
            }
        };
    }
}
