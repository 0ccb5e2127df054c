/*
 * Holds the single list of all quotes, filled once when the class is initialised.
 */
package io.github.valtetor.psychovillagers.dialogue;

import java.util.ArrayList;
import java.util.List;

public final class QuoteRegistry {

    public static final String NIGHT_OUT_QUOTE_1 = "generic_night_out_1";
    public static final String NIGHT_OUT_QUOTE_2 = "generic_night_out_2";
    public static final String NIGHT_OUT_QUOTE_3 = "generic_night_out_3";
    public static final String[] NIGHT_OUT_QUOTES = {
            NIGHT_OUT_QUOTE_1, NIGHT_OUT_QUOTE_2, NIGHT_OUT_QUOTE_3
    };
    public static final String HOUSE_SOUND_QUOTE = "generic_3";

    private static final List<Quote> QUOTES = new ArrayList<>();

    static {
        // The groups are added in this order, which fixes the list order. Validation runs last so
        // duplicate ids across groups are caught; with debug on, a failure there aborts class
        // initialisation.
        GenericQuotes.register(QUOTES);
        WitnessQuotes.register(QUOTES);
        AttackQuotes.register(QUOTES);
        ProgressQuotes.register(QUOTES);
        SpecialQuotes.register(QUOTES);
        LabyrinthQuotes.register(QUOTES);
        QuoteValidator.validate(QUOTES);
    }

    private QuoteRegistry() {}

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the registry.
     */
    public static List<Quote> all() {
        return QUOTES;
    }
}
