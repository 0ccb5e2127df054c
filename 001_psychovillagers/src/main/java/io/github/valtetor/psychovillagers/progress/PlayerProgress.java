/*
 * Holds one player's progression as a record and converts it to and from an NBT compound. The
 * record stores each triggered flag with its first tick, six running numbers, two sets of quote
 * ids, and a day number for each quote. The query methods work from the stored values: a missing
 * flag reads as time -1, and a day number is a tick count divided by 24000. toNBT writes each
 * collection as a list under a fixed key, and fromNBT reads the same keys back, so any key must be
 * changed in both places together.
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
 * Snapshot of a player's Psycho Villagers progression.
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
    
    // === Flag query ===

    public boolean has(ProgressFlag flag) {
        // A flag counts as triggered once it has any entry, whatever its time.
        return flags.containsKey(flag);
    }

    public long firstTriggeredAt(ProgressFlag flag) {
        // Returns -1 for a flag with no entry, and the time checks below treat -1 as never
        // triggered.
        return flags.getOrDefault(flag, -1L);
    }

    public boolean triggeredWithin(ProgressFlag flag, long ticks, long currentGameTime) {
        long time = firstTriggeredAt(flag);
        // The window includes its end. A flag set at tick 1000 and checked at 5000 with ticks 4000
        // gives 4000 <= 4000, which is true. A stored time later than currentGameTime gives a
        // negative difference, so it also passes.
        return time != -1 && (currentGameTime - time) <= ticks;
    }

    public boolean triggeredOnDay(ProgressFlag flag, long day) {
        long time = firstTriggeredAt(flag);
        // The day index is the tick divided by 24000. A flag set at 30000 falls on day 1, and one
        // set at 23999 falls on day 0.
        return time != -1 && (time / 24000L) == day;
    }

    public boolean triggeredToday(ProgressFlag flag, long currentGameTime) {
        // The current day comes from the same division, so both sides use the same scale.
        return triggeredOnDay(flag, currentGameTime / 24000L);
    }

    public boolean triggeredWithinDays(ProgressFlag flag, int days, long currentGameTime) {
        // days is widened to long before the multiply, so 3 days become 72000 ticks and large
        // counts do not overflow int.
        return triggeredWithin(flag, days * 24000L, currentGameTime);
    }
    
    // === Counter queries ===
    
    public boolean hasKilledPsycho() {
        // Each counter query is a greater-than-zero test, so it turns true after the first
        // increment and does not look at any flag.
        return psychoKills > 0;
    }
    
    public boolean hasBeenKilledByPsycho() {
        return deathsByPsycho > 0;
    }
    
    public boolean hasExaminedCorpse() {
        return corpsesExamined > 0;
    }
    
    public boolean hasSeenHeadlessVillager() {
        return headlessVillagersSeen > 0;
    }
    
    public boolean hasHeardQuotes() {
        return quotesHeard > 0;
    }
    
    public boolean hasConsumedQuote(String quoteId) {
        return consumedQuotes.contains(quoteId);
    }
    
    public boolean hasEventQuote(String quoteId) {
        return eventQuoteIds.contains(quoteId);
    }
    
    public boolean hasSaidQuoteToday(String quoteId, long currentGameTime) {
        Long day = dailyQuotes.get(quoteId);
        // The stored value is a day number, not a tick, so currentGameTime is divided by 24000
        // first. Unboxing the Long makes this a numeric comparison rather than a reference
        // comparison.
        return day != null && day == (currentGameTime / 24000L);
    }
    
    
    // === Serialization ===
    
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        
        // Flags
        ListTag flagsList = new ListTag();
        for (var entry : flags.entrySet()) {
            CompoundTag flagTag = new CompoundTag();
            // Flags are saved by enum constant name, so renaming a constant leaves older saves
            // holding a name that fromNBT skips.
            flagTag.m_128359_("flag", entry.getKey().name());
            flagTag.m_128356_("time", entry.getValue());
            flagsList.add(flagTag);
        }
        tag.m_128365_("flags", flagsList);
        
        // Counters
        tag.m_128356_("first_encounter_day", firstEncounterDay);
        tag.m_128356_("psycho_kills", psychoKills);
        tag.m_128356_("deaths_by_psycho", deathsByPsycho);
        tag.m_128356_("corpses_examined", corpsesExamined);
        tag.m_128356_("headless_villagers_seen", headlessVillagersSeen);
        tag.m_128356_("quotes_heard", quotesHeard);
        
        // Consumed quotes
        ListTag consumedList = new ListTag();
        // Set order is not fixed, so the order of entries in this list carries no meaning.
        for (String id : consumedQuotes) {
            consumedList.add(StringTag.m_129297_(id));
        }
        tag.m_128365_("consumed_quotes", consumedList);
        
        // Event quotes
        ListTag eventList = new ListTag();
        for (String id : eventQuoteIds) {
            eventList.add(StringTag.m_129297_(id));
        }
        tag.m_128365_("event_quotes", eventList);
        
        // Daily quotes
        ListTag dailyList = new ListTag();
        // Each entry pairs a quote id with the day number it was last said, not with a tick.
        for (var entry : dailyQuotes.entrySet()) {
            CompoundTag dailyTag = new CompoundTag();
            dailyTag.m_128359_("id", entry.getKey());
            dailyTag.m_128356_("day", entry.getValue());
            dailyList.add(dailyTag);
        }
        tag.m_128365_("daily_quotes", dailyList);
        
        return tag;
    }
    
    /**
     * Each list section is read only when its key holds a list, so a missing section gives an
     * empty collection. All returned collections are new and mutable.
     */
    public static PlayerProgress fromNBT(CompoundTag tag) {
        // NBT type ids: 8 = string, 9 = list, 10 = compound
        Map<ProgressFlag, Long> flags = new EnumMap<>(ProgressFlag.class);
        if (tag.m_128425_("flags", 9)) {
            ListTag flagsList = tag.m_128437_("flags", 10);
            for (int i = 0; i < flagsList.size(); i++) {
                CompoundTag flagTag = flagsList.m_128728_(i);
                try {
                    // A name with no matching enum constant makes valueOf throw
                    // IllegalArgumentException. Only that entry is dropped, and the rest of the
                    // load goes on.
                    ProgressFlag flag = ProgressFlag.valueOf(flagTag.m_128461_("flag"));
                    flags.put(flag, flagTag.m_128454_("time"));
                } catch (IllegalArgumentException e) {
                    // Ignore unknown flags
                }
            }
        }
        
        // Duplicate ids in the stored list collapse into one entry in this set.
        Set<String> consumedQuotes = new HashSet<>();
        if (tag.m_128425_("consumed_quotes", 9)) {
            ListTag consumedList = tag.m_128437_("consumed_quotes", 8);
            for (int i = 0; i < consumedList.size(); i++) {
                consumedQuotes.add(consumedList.m_128778_(i));
            }
        }
        

        Set<String> eventQuoteIds = new HashSet<>();
        if (tag.m_128425_("event_quotes", 9)) {
            ListTag eventList = tag.m_128437_("event_quotes", 8);
            for (int i = 0; i < eventList.size(); i++) {
                eventQuoteIds.add(eventList.m_128778_(i));
            }
        }
        
        Map<String, Long> dailyQuotes = new HashMap<>();
        if (tag.m_128425_("daily_quotes", 9)) {
            ListTag dailyList = tag.m_128437_("daily_quotes", 10);
            for (int i = 0; i < dailyList.size(); i++) {
                CompoundTag dailyTag = dailyList.m_128728_(i);
                // If an id appears more than once, the day from its last entry wins.
                dailyQuotes.put(dailyTag.m_128461_("id"), dailyTag.m_128454_("day"));
            }
        }
        
        return new PlayerProgress(
                flags,
                tag.m_128454_("first_encounter_day"),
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
    
    public static PlayerProgress empty() {
        // Builds new mutable collections on each call, so separate empty snapshots never share
        // state.
        return new PlayerProgress(
                new EnumMap<>(ProgressFlag.class),
                -1,  // firstEncounterDay = -1 means never encountered
                0, 0, 0, 0, 0,
                new HashSet<>(),
                new HashSet<>(),
                new HashMap<>()
        );
    }
}
