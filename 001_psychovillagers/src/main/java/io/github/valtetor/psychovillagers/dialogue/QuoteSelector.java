/*
 * Picks one quote for a dialogue context: quotes passing their own condition and type availability
 * are narrowed to the highest priority present, then one is drawn at random in proportion to its
 * context weight.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.progress.PlayerProgress;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

public final class QuoteSelector {

    public static Optional<Quote> select(
            List<Quote> quotes,
            DialogueContext context
    ) {
        // 1. Context condition
        List<Quote> valid = quotes.stream()
                .filter(q -> q.canSay(context))
                .filter(q -> isAvailable(q, context))
                .toList();

        if (valid.isEmpty()) return Optional.empty();

        // 2. Priority filter
        int maxPriority = valid.stream()
                .mapToInt(Quote::getPriority)
                .max()
                .orElse(0);

        // Lower-priority quotes are dropped entirely, not just weighted down.
        List<Quote> prioritized = valid.stream()
                .filter(q -> q.getPriority() == maxPriority)
                .toList();

        // 3. Weight picking
        int totalWeight = prioritized.stream()
                .mapToInt(q -> q.getWeight(context))
                .sum();

        // nextInt needs a positive bound, so an all-zero weight set yields no quote instead of an
        // exception.
        if (totalWeight <= 0) return Optional.empty();

        int pick = ThreadLocalRandom.current().nextInt(totalWeight);

        for (Quote quote : prioritized) {
            // Weights 3 and 1 give total 4; picks 0 to 2 go negative on the first quote, pick 3
            // reaches the second, a 3:1 chance.
            pick -= quote.getWeight(context);
            if (pick < 0) {
                return Optional.of(quote);
            }
        }

        return Optional.of(prioritized.get(0));
    }



    private static boolean isAvailable(Quote quote, DialogueContext context) {
        PlayerProgress progress = context.progress();

        String quoteId = quote.getId();

        // Exhaustive over QuoteType without a default, so adding a constant requires a case here.
        return switch (quote.getType()) {
            case NORMAL -> true;

            case ONCE -> !progress.hasConsumedQuote(quoteId);

            case ONCE_PER_DAY -> !progress.hasSaidQuoteToday(
                    quoteId,
                    context.gameTime()
            );

            case EVENT_TRIGGERED -> progress.hasEventQuote(quoteId);

            case VILLAGER_SPECIFIC -> VillagerData.hasQuote(context.villager(), quoteId);
        };
    }
}
