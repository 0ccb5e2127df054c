/*
 * Picks one quote from those whose canUse passes, or returns empty when none does. Only the
 * highest-priority tier is kept, and one member is drawn uniformly. For example, valid GENERIC,
 * CONTEXT and CONTEXT quotes give each CONTEXT quote a one-in-two chance and the GENERIC quote
 * none.
 */
package io.github.valtetor.psychovillagers.dialogue;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

public final class QuoteSelector {

    public static Optional<Quote> select(List<Quote> quotes, DialogueContext context) {
        List<Quote> validQuotes = quotes.stream()
                .filter(q -> q.canUse(context))
                .toList();

        if (validQuotes.isEmpty()) {
            return Optional.empty();
        }

        QuotePriority highest = validQuotes.stream()
                .map(Quote::getPriority)
                .max(Comparator.naturalOrder())
                .orElse(QuotePriority.GENERIC);

        List<Quote> topTier = validQuotes.stream()
                .filter(q -> q.getPriority() == highest)
                .toList();

        return Optional.of(topTier.get(ThreadLocalRandom.current().nextInt(topTier.size())));
    }
}
