/*
 * Holds one player's progress: each flag mapped to the game time it first fired, counters,
 * quote-id sets, and a map from quote id to the day it was last said. The timing queries work from
 * the stored first-trigger time with 24000 ticks per day, and -1 means never triggered. toNBT and
 * fromNBT round-trip every component. fromNBT tolerates missing keys and unknown flag names, and
 * empty() gives the same defaults.
 */
package io.github.valtetor.psychovillagers.progress;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Snapshot of a player's progress.
 * Wraps a map of flags with their first-trigger in-game time,
 * plus general stats and NBT serialization.
 */
public record PlayerProgress(
        Map<ProgressFlag, Long> flags,
        long firstEncounterDay,
        long psychoKills,
        long deathsByPsycho,
        long corpsesExamined,
        long headlessVillagersSeen,
        long quotesHeard,
        Set<String> consumedQuotes,
        Set<String> eventQuoteIds,
        Map<String, Long> dailyQuotes
) {

    // ----------------------------------------------------------------
    //  Query methods
    // ----------------------------------------------------------------

    public boolean has(ProgressFlag flag) {
        // Only presence matters here; the stored time is ignored.
        return flags.containsKey(flag);
    }

    public long firstTriggeredAt(ProgressFlag flag) {
        // -1 marks an absent flag, and each timing check below treats it as never triggered.
        return flags.getOrDefault(flag, -1L);
    }

    /** Has this flag been first triggered no more than the given number of ticks ago. */
    public boolean triggeredWithin(ProgressFlag flag, long ticks, long currentGameTime) {
        long time = firstTriggeredAt(flag);
        if (time == -1L) return false;
        // The bound is inclusive: a flag triggered at 1000 with ticks 200 counts at time 1200 but
        // not at 1201.
        return (currentGameTime - time) <= ticks;
    }

    /** Has this flag been set for the first time during the given in-game day. */
    public boolean triggeredOnDay(ProgressFlag flag, long day) {
        long time = firstTriggeredAt(flag);
        // Compares calendar days, e.g. time 30000 falls on day 1 and so does time 47999.
        return time != -1L && (time / 24000L) == day;
    }

    /** Has this flag been set for the first time during the current in-game day. */
    public boolean triggeredToday(ProgressFlag flag, long currentGameTime) {
        return triggeredOnDay(flag, currentGameTime / 24000L);
    }

    /** Has this flag been triggered within the last N in-game days. */
    public boolean triggeredWithinDays(ProgressFlag flag, int days, long currentGameTime) {
        // days × 24000L is computed as a long, so large day counts cannot overflow int. This is a
        // rolling window back from now, e.g. 1 day at time 30000 reaches back to 6000.
        return triggeredWithin(flag, days * 24000L, currentGameTime);
    }

    // ----------------------------------------------------------------
    //  Convenience stat checks
    // ----------------------------------------------------------------

    public boolean hasKilledPsycho() { return psychoKills > 0; }
    public boolean hasBeenKilledByPsycho() { return deathsByPsycho > 0; }
    public boolean hasExaminedCorpse() { return corpsesExamined > 0; }
    public boolean hasSeenHeadlessVillager() { return headlessVillagersSeen > 0; }
    public boolean hasHeardQuotes() { return quotesHeard > 0; }
    public boolean hasConsumedQuote(String quoteId) { return consumedQuotes.contains(quoteId); }
    public boolean hasEventQuote(String quoteId) { return eventQuoteIds.contains(quoteId); }
    /**
     * Only an exact match with the stored day counts; an unknown id returns false before any
     * unboxing.
     */
    public boolean hasSaidQuoteToday(String quoteId, long currentDay) {
        Long day = dailyQuotes.get(quoteId);
        return day != null && day == currentDay;
    }

    // ----------------------------------------------------------------
    //  NBT (de)serialization
    // ----------------------------------------------------------------

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();

        // Flags
        ListTag flagsList = new ListTag();
        // Flags are written by enum name, so a renamed ProgressFlag constant is dropped by fromNBT
        // on the next load.
        for (Map.Entry<ProgressFlag, Long> entry : flags.entrySet()) {
            CompoundTag flagTag = new CompoundTag();
            flagTag.m_128359_("flag", entry.getKey().name());
            flagTag.m_128356_("time", entry.getValue());
            flagsList.add(flagTag);
        }
        tag.m_128365_("flags", flagsList);

        // Stats
        tag.m_128356_("first_encounter_day", firstEncounterDay);
        tag.m_128356_("psycho_kills", psychoKills);
        tag.m_128356_("deaths_by_psycho", deathsByPsycho);
        tag.m_128356_("corpses_examined", corpsesExamined);
        tag.m_128356_("headless_villagers_seen", headlessVillagersSeen);
        tag.m_128356_("quotes_heard", quotesHeard);

        // Quote tracking
        ListTag consumedList = new ListTag();
        for (String id : consumedQuotes) consumedList.add(StringTag.m_129297_(id));
        tag.m_128365_("consumed_quotes", consumedList);
        ListTag eventQ = new ListTag();
        for (String id : eventQuoteIds) eventQ.add(StringTag.m_129297_(id));
        tag.m_128365_("event_quotes", eventQ);
        // Each daily quote is stored as an id/day compound inside a list, and fromNBT reads it
        // back in the same shape.
        ListTag dailyList = new ListTag();
        for (var entry : dailyQuotes.entrySet()) {
            CompoundTag dt = new CompoundTag();
            dt.m_128359_("id", entry.getKey());
            dt.m_128356_("day", entry.getValue());
            dailyList.add(dt);
        }
        tag.m_128365_("daily_quotes", dailyList);

        return tag;
    }

    public static PlayerProgress fromNBT(CompoundTag tag) {
        Map<ProgressFlag, Long> flags = new EnumMap<>(ProgressFlag.class);
        // Read only when "flags" is a list (type 9), with its elements read as compounds (type
        // 10); otherwise the map stays empty.
        if (tag.m_128425_("flags", 9)) {
            ListTag flagsList = tag.m_128437_("flags", 10);
            for (int i = 0; i < flagsList.size(); i++) {
                CompoundTag flagTag = flagsList.m_128728_(i);
                try {
                    // Catching valueOf's exception for a name with no matching constant lets the
                    // remaining flags still load.
                    ProgressFlag flag = ProgressFlag.valueOf(flagTag.m_128461_("flag"));
                    flags.put(flag, flagTag.m_128454_("time"));
                } catch (IllegalArgumentException ignored) {
                    // Unknown flag in saved data — skip
                }
            }
        }

        var consumedQuotes = new HashSet<String>();
        if (tag.m_128425_("consumed_quotes", 9)) {
            // String lists use element type 8; a list of any other element type yields no ids.
            ListTag cl = tag.m_128437_("consumed_quotes", 8);
            for (int i = 0; i < cl.size(); i++) consumedQuotes.add(cl.m_128778_(i));
        }
        var eventQuoteIds = new HashSet<String>();
        if (tag.m_128425_("event_quotes", 9)) {
            ListTag eq = tag.m_128437_("event_quotes", 8);
            for (int i = 0; i < eq.size(); i++) eventQuoteIds.add(eq.m_128778_(i));
        }
        var dailyQuotes = new HashMap<String, Long>();
        if (tag.m_128425_("daily_quotes", 9)) {
            ListTag dl = tag.m_128437_("daily_quotes", 10);
            for (int i = 0; i < dl.size(); i++) {
                CompoundTag dt = dl.m_128728_(i);
                dailyQuotes.put(dt.m_128461_("id"), dt.m_128454_("day"));
            }
        }
        // The collections passed in are fresh, mutable and separate from the tag.
        // first_encounter_day falls back to -1 to match empty(), not to whatever m_128454_ returns
        // for a missing key.
        return new PlayerProgress(
                flags,
                tag.m_128441_("first_encounter_day") ? tag.m_128454_("first_encounter_day") : -1,
                tag.m_128454_("psycho_kills"),
                tag.m_128454_("deaths_by_psycho"),
                tag.m_128454_("corpses_examined"),
                tag.m_128454_("headless_villagers_seen"),
                tag.m_128454_("quotes_heard"),
                consumedQuotes,
                eventQuoteIds,
                dailyQuotes
        );
    }

    /** Create an empty progress record. */
    public static PlayerProgress empty() {
        // -1 means no first encounter yet; every counter starts at 0, and each collection is a new
        // mutable instance.
        return new PlayerProgress(
                new EnumMap<>(ProgressFlag.class),
                -1, 0, 0, 0, 0, 0,
                new HashSet<>(), new HashSet<>(), new HashMap<>()
        );
    }
}
