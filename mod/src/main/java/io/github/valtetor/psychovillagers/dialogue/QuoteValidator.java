/*
 * Collects problems as strings instead of stopping at the first. Ids are checked for blanks and
 * duplicates, and English is loaded first as the reference. Each language must then hold a key for
 * every quote id, and each non-English file every English quote key. report runs at the end, or
 * early when English cannot be read.
 */
package io.github.valtetor.psychovillagers.dialogue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.valtetor.psychovillagers.CommonConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies that every quote is backed by translation strings in all shipped
 * languages. Runs once when the registry is built: problems are logged as errors,
 * and fail loudly when debug is enabled.
 */
final class QuoteValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger("psycho_villagers/quotes");
    private static final String QUOTE_PREFIX = "quote.psycho_villagers.";
    private static final List<String> LANGUAGES = List.of(
            "en_us", "de_de", "es_es", "fr_fr", "it_it",
            "ja_jp", "ko_kr", "pt_br", "ru_ru", "zh_cn");

    private QuoteValidator() {}

    static void validate(List<Quote> quotes) {
        List<String> errors = new ArrayList<>();

        Set<String> quoteIds = new HashSet<>();
        for (Quote quote : quotes) {
            // Blank or null ids are not added to quoteIds, so no translation check is made for
            // them.
            if (quote.getId() == null || quote.getId().isBlank()) {
                errors.add("A quote has a blank id");
                continue;
            }
            // Reported once per repeat: three quotes sharing an id give two errors.
            if (!quoteIds.add(quote.getId())) {
                errors.add("Duplicate quote id: " + quote.getId());
            }
        }

        Set<String> englishKeys = readKeys("en_us", errors);
        // Without English there is no reference, so only the errors so far are reported and every
        // per-language check is skipped.
        if (englishKeys == null) {
            report(errors);
            return;
        }

        for (String language : LANGUAGES) {
            Set<String> keys = language.equals("en_us") ? englishKeys : readKeys(language, errors);
            // An unreadable file has already recorded its error in readKeys, so its checks are
            // skipped rather than counted as missing keys.
            if (keys == null) continue;

            for (String quoteId : quoteIds) {
                String prefix = QUOTE_PREFIX + quoteId;
                // Matches the exact key or a dotted child. wanderer_4 is satisfied by
                // quote.psycho_villagers.wanderer_4.today, but a key ending in wanderer_10 does
                // not satisfy wanderer_1, because the dot is required.
                boolean present = keys.stream()
                        .anyMatch(key -> key.equals(prefix) || key.startsWith(prefix + "."));
                if (!present) {
                    errors.add("Missing translation for quote " + quoteId + " in " + language);
                }
            }

            // English is the reference, so comparing it with itself is skipped; keys outside the
            // quote prefix are never compared.
            if (!language.equals("en_us")) {
                for (String key : englishKeys) {
                    if (key.startsWith(QUOTE_PREFIX) && !keys.contains(key)) {
                        errors.add("Missing translation key " + key + " in " + language);
                    }
                }
            }
        }

        report(errors);
    }

    /**
     * Returns null after adding an error, both for a missing resource and for any read or parse
     * failure, such as a file whose top level is not a JSON object. The set keeps file order, so
     * missing-key errors follow the English file.
     */
    private static Set<String> readKeys(String language, List<String> errors) {
        String path = "/assets/psycho_villagers/lang/" + language + ".json";
        try (InputStream stream = QuoteValidator.class.getResourceAsStream(path)) {
            if (stream == null) {
                errors.add("Missing language file: " + path);
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            return new LinkedHashSet<>(json.keySet());
        } catch (Exception exception) {
            errors.add("Could not read " + path + ": " + exception.getMessage());
            return null;
        }
    }

    private static void report(List<String> errors) {
        if (errors.isEmpty()) {
            LOGGER.info("Quote validation passed.");
            return;
        }
        for (String error : errors) {
            LOGGER.error("Quote validation: {}", error);
        }
        // Errors are always logged; the exception is thrown only with debug enabled.
        if (CommonConfig.DEBUG) {
            throw new IllegalStateException("Quote validation failed with " + errors.size() + " error(s)");
        }
    }
}
