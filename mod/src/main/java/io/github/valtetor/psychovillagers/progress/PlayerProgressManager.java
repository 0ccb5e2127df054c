/*
 * Reads and writes each player's PlayerProgress inside the player's persistent NBT. The data sits
 * under the persisted compound, then a "psycho_villagers" compound, then "progress". Nothing is
 * cached: every query decodes the stored tag into a fresh snapshot. Every change decodes the tag,
 * builds a new record with one thing changed, encodes it and writes the whole chain back through
 * saveModData. triggerFlag does its own read-modify-write so it can stop early and set the first
 * encounter day, while the counter and quote updates go through updateCounter. Flag times and
 * daily-quote days come from two different level time calls.
 */
package io.github.valtetor.psychovillagers.progress;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player persistent progression.
 * Each player tracks their own interactions with Psycho Villagers lore.
 */
public final class PlayerProgressManager {
    
    /**
     * Key of this mod's compound inside the persisted player data. Changing it would leave data
     * saved under the old key unread.
     */
    private static final String MOD_TAG = "psycho_villagers";
    /**
     * Key of the encoded PlayerProgress inside the mod compound.
     */
    private static final String PROGRESS_KEY = "progress";
    
    // Private constructor to prevent instantiation of this utility class
    private PlayerProgressManager() {
    }
    
    // === Public API ===
    
    /**
     * Get the progression data for a player.
     */
    public static PlayerProgress get(Player player) {
        CompoundTag modData = getModData(player);
        // A player with no stored progress gets PlayerProgress.empty(), whose first encounter day
        // is -1.
        if (!modData.m_128441_(PROGRESS_KEY)) {
            return PlayerProgress.empty();
        }
        // Decodes on every call, so the result is a detached snapshot. Changing its collections
        // writes nothing back to the player.
        return PlayerProgress.fromNBT(modData.m_128469_(PROGRESS_KEY));
    }
    
    /**
     * Get progression for an entity if it's a player.
     */
    public static PlayerProgress get(Entity entity) {
        // Non-player entities always get an empty snapshot, so every flag and counter check on
        // them is false.
        if (entity instanceof Player player) {
            return get(player);
        }
        return PlayerProgress.empty();
    }
    
    // === Flag management ===
    
    /**
     * Mark a flag as triggered for the player using current game time.
     */
    public static void triggerFlag(Player player, ProgressFlag flag) {
        // Uses the same level clock that hasFlagWithin, hasFlagToday and hasFlagWithinDays read,
        // so their windows compare times on one scale.
        triggerFlag(player, flag, player.m_9236_().m_46467_());
    }
    
    /**
     * Mark a flag as triggered for the player with a specific timestamp.
     * No-op if already triggered.
     */
    public static void triggerFlag(Player player, ProgressFlag flag, long gameTime) {
        CompoundTag modData = getModData(player);
        // A player with no progress yet starts from an empty tag, which fromNBT turns into empty
        // collections.
        CompoundTag progressTag = modData.m_128441_(PROGRESS_KEY)
                ? modData.m_128469_(PROGRESS_KEY)
                : new CompoundTag();
        PlayerProgress current = PlayerProgress.fromNBT(progressTag);
        
        // Already triggered? No-op
        if (current.has(flag)) {
            // Returning before any write keeps the first trigger time, so repeated triggers never
            // move a flag's timestamp.
            return;
        }
        
        // Create updated flags map
        Map<ProgressFlag, Long> newFlags = new EnumMap<>(ProgressFlag.class);
        // Copied into a new EnumMap so the decoded snapshot is not changed in place.
        newFlags.putAll(current.flags());
        newFlags.put(flag, gameTime);
        
        // The first triggered flag sets the first encounter day
        long firstEncounterDay = current.firstEncounterDay();
        // -1 marks "no encounter yet". Any first flag sets it, whichever flag that is: a gameTime
        // of 30000 gives day 1.
        if (firstEncounterDay == -1) {
            firstEncounterDay = gameTime / 24000L;
        }
        
        // All other fields carry over unchanged; only the flag map and possibly the first
        // encounter day differ from the stored record.
        PlayerProgress updated = new PlayerProgress(
                newFlags,
                firstEncounterDay,
                current.psychoKills(),
                current.deathsByPsycho(),
                current.corpsesExamined(),
                current.headlessVillagersSeen(),
                current.quotesHeard(),
                current.consumedQuotes(),
                current.eventQuoteIds(),
                current.dailyQuotes()
        );
        
        // Replaces the whole progress tag, then saveModData attaches the mod compound to the
        // player. Without the save, a mod compound that getModData had just created would never
        // reach the player data.
        modData.m_128365_(PROGRESS_KEY, updated.toNBT());
        saveModData(player, modData);
    }
    
    // === Counter management ===
    
    /**
     * Increment Psycho kills count.
     */
    public static void incrementPsychoKills(Player player) {
        // Each increment is a full decode, rebuild and encode of the record, so two calls add 2.
        // Every update below repeats this copy-all-fields constructor call, so a new record field
        // must be added to each of them.
        updateCounter(player, p -> new PlayerProgress(
                p.flags(),
                p.firstEncounterDay(),
                p.psychoKills() + 1,
                p.deathsByPsycho(),
                p.corpsesExamined(),
                p.headlessVillagersSeen(),
                p.quotesHeard(),
                p.consumedQuotes(),
                p.eventQuoteIds(),
                p.dailyQuotes()
        ));
    }
    
    /**
     * Increment deaths by Psycho count.
     */
    public static void incrementDeathsByPsycho(Player player) {
        updateCounter(player, p -> new PlayerProgress(
                p.flags(),
                p.firstEncounterDay(),
                p.psychoKills(),
                p.deathsByPsycho() + 1,
                p.corpsesExamined(),
                p.headlessVillagersSeen(),
                p.quotesHeard(),
                p.consumedQuotes(),
                p.eventQuoteIds(),
                p.dailyQuotes()
        ));
    }
    
    /**
     * Increment corpses examined count.
     */
    public static void incrementCorpsesExamined(Player player) {
        // Only the named counter changes here; no flag is set, so hasFlag checks are unaffected.
        updateCounter(player, p -> new PlayerProgress(
                p.flags(),
                p.firstEncounterDay(),
                p.psychoKills(),
                p.deathsByPsycho(),
                p.corpsesExamined() + 1,
                p.headlessVillagersSeen(),
                p.quotesHeard(),
                p.consumedQuotes(),
                p.eventQuoteIds(),
                p.dailyQuotes()
        ));
    }
    
    /**
     * Increment headless villagers seen count.
     */
    public static void incrementHeadlessVillagersSeen(Player player) {
        updateCounter(player, p -> new PlayerProgress(
                p.flags(),
                p.firstEncounterDay(),
                p.psychoKills(),
                p.deathsByPsycho(),
                p.corpsesExamined(),
                p.headlessVillagersSeen() + 1,
                p.quotesHeard(),
                p.consumedQuotes(),
                p.eventQuoteIds(),
                p.dailyQuotes()
        ));
    }
    
    /**
     * Increment quotes heard count.
     */
    public static void incrementQuotesHeard(Player player) {
        // This count backs hasHeardQuotes, which becomes true after the first call.
        updateCounter(player, p -> new PlayerProgress(
                p.flags(),
                p.firstEncounterDay(),
                p.psychoKills(),
                p.deathsByPsycho(),
                p.corpsesExamined(),
                p.headlessVillagersSeen(),
                p.quotesHeard() + 1,
                p.consumedQuotes(),
                p.eventQuoteIds(),
                p.dailyQuotes()
        ));
    }
    
    // === Quote management ===
    
    /**
     * Mark a quote as consumed (permanent).
     */
    public static void consumeQuote(Player player, String quoteId) {
        // updateCounter handles any change to a single field, not only counters, as the quote
        // updates show.
        updateCounter(player, p -> {
            // Copying leaves the snapshot passed in unchanged. Adding an id that is already
            // consumed leaves the set the same, but the tag is still rewritten.
            Set<String> consumed = new HashSet<>(p.consumedQuotes());
            consumed.add(quoteId);
            return new PlayerProgress(
                    p.flags(),
                    p.firstEncounterDay(),
                    p.psychoKills(),
                    p.deathsByPsycho(),
                    p.corpsesExamined(),
                    p.headlessVillagersSeen(),
                    p.quotesHeard(),
                    consumed,
                    p.eventQuoteIds(),
                    p.dailyQuotes()
            );
        });
    }
    
    /**
     * Grant an event quote for a specific player.
     */
    public static void grantEventQuote(Player player, String quoteId) {
        updateCounter(player, p -> {
            // Granting the same id twice stores it once, because the set drops duplicates.
            Set<String> eventIds = new HashSet<>(p.eventQuoteIds());
            eventIds.add(quoteId);
            return new PlayerProgress(
                    p.flags(),
                    p.firstEncounterDay(),
                    p.psychoKills(),
                    p.deathsByPsycho(),
                    p.corpsesExamined(),
                    p.headlessVillagersSeen(),
                    p.quotesHeard(),
                    p.consumedQuotes(),
                    eventIds,
                    p.dailyQuotes()
            );
        });
    }
    
    /**
     * Remove an event quote.
     */
    public static void removeEventQuote(Player player, String quoteId) {
        updateCounter(player, p -> {
            Set<String> eventIds = new HashSet<>(p.eventQuoteIds());
            // Removing an id that was never granted changes nothing, though the progress is still
            // re-encoded and saved.
            eventIds.remove(quoteId);
            return new PlayerProgress(
                    p.flags(),
                    p.firstEncounterDay(),
                    p.psychoKills(),
                    p.deathsByPsycho(),
                    p.corpsesExamined(),
                    p.headlessVillagersSeen(),
                    p.quotesHeard(),
                    p.consumedQuotes(),
                    eventIds,
                    p.dailyQuotes()
            );
        });
    }
    
    /**
     * Mark a daily quote as said today.
     */
    public static void markQuoteSaidToday(Player player, String quoteId) {
        // The day is computed once, before the update, and captured by the lambda. The entry for
        // this id is replaced, so only the latest day is kept. The day comes from the day time,
        // as the dialogue's current day that the daily gate compares it with.
        long currentDay = player.m_9236_().m_46468_() / 24000L;
        updateCounter(player, p -> {
            Map<String, Long> daily = new HashMap<>(p.dailyQuotes());
            daily.put(quoteId, currentDay);
            return new PlayerProgress(
                    p.flags(),
                    p.firstEncounterDay(),
                    p.psychoKills(),
                    p.deathsByPsycho(),
                    p.corpsesExamined(),
                    p.headlessVillagersSeen(),
                    p.quotesHeard(),
                    p.consumedQuotes(),
                    p.eventQuoteIds(),
                    daily
            );
        });
    }
    
    // === Query methods - Quotes ===
    
    public static boolean hasConsumedQuote(Player player, String quoteId) {
        // Each query helper decodes the stored progress afresh, so several checks in a row each
        // pay for a full decode.
        return get(player).hasConsumedQuote(quoteId);
    }
    
    public static boolean hasEventQuote(Player player, String quoteId) {
        return get(player).hasEventQuote(quoteId);
    }
    
    public static boolean hasSaidQuoteToday(Player player, String quoteId) {
        return get(player).hasSaidQuoteToday(quoteId, player.m_9236_().m_46468_() / 24000L);
    }
    
    // === Query methods - Flags ===
    
    public static boolean hasFlag(Player player, ProgressFlag flag) {
        return get(player).has(flag);
    }
    
    public static boolean hasFlag(Entity entity, ProgressFlag flag) {
        // Accepts any entity, but only players carry stored flags, so this is false for everything
        // else.
        return get(entity).has(flag);
    }
    
    public static long getFlagTime(Player player, ProgressFlag flag) {
        // Returns -1 for a flag that has never been triggered, passed straight through from the
        // snapshot.
        return get(player).firstTriggeredAt(flag);
    }
    
    // === Query methods - Time-based ===
    
    public static boolean hasFlagWithin(Player player, ProgressFlag flag, long ticks) {
        // The window counts back from the current level time and includes its end, as in
        // triggeredWithin.
        return get(player).triggeredWithin(flag, ticks, player.m_9236_().m_46467_());
    }
    
    public static boolean hasFlagToday(Player player, ProgressFlag flag) {
        // True only when the flag's first trigger falls in the same 24000-tick day as now. A flag
        // set yesterday and triggered again today stays false, because triggerFlag keeps the first
        // time.
        return get(player).triggeredToday(flag, player.m_9236_().m_46467_());
    }
    
    public static boolean hasFlagWithinDays(Player player, ProgressFlag flag, int days) {
        return get(player).triggeredWithinDays(flag, days, player.m_9236_().m_46467_());
    }
    
    // === Convenience methods (flags) ===
    
    public static boolean hasEncounteredPsycho(Player player) {
        // These convenience checks are thin aliases over hasFlag, each with a fixed flag.
        return hasFlag(player, ProgressFlag.ENCOUNTERED_PSYCHO);
    }
    
    public static boolean hasBeenNearPsycho(Player player) {
        return hasFlag(player, ProgressFlag.WAS_NEAR_PSYCHO);
    }
    
    public static boolean hasSeenHeadlessVillager(Player player) {
        return hasFlag(player, ProgressFlag.SAW_HEADLESS_VILLAGER);
    }
    
    public static boolean hasOpenedDoorForHeadless(Player player) {
        return hasFlag(player, ProgressFlag.OPENED_DOOR_FOR_HEADLESS);
    }
    
    // === Convenience methods (counters) ===
    
    public static boolean hasKilledPsycho(Player player) {
        // Counter checks compare the count against zero and need no matching flag.
        return get(player).hasKilledPsycho();
    }
    
    public static boolean hasBeenKilledByPsycho(Player player) {
        return get(player).hasBeenKilledByPsycho();
    }
    
    public static boolean hasExaminedCorpse(Player player) {
        return get(player).hasExaminedCorpse();
    }
    
    public static boolean hasHeardQuotes(Player player) {
        return get(player).hasHeardQuotes();
    }
    
    public static long getFirstEncounterDay(Player player) {
        return get(player).firstEncounterDay();
    }
    
    public static long getPsychoKills(Player player) {
        // Raw counter reads, decoded the same way as the boolean checks above.
        return get(player).psychoKills();
    }
    
    public static long getDeathsByPsycho(Player player) {
        return get(player).deathsByPsycho();
    }
    
    public static long getCorpsesExamined(Player player) {
        return get(player).corpsesExamined();
    }
    
    public static long getHeadlessVillagersSeen(Player player) {
        return get(player).headlessVillagersSeen();
    }
    
    public static long getQuotesHeard(Player player) {
        return get(player).quotesHeard();
    }
    
    // === Private helpers ===
    
    private static CompoundTag getModData(Player player) {
        // Kept under PlayerPersisted, the part the game copies to the respawned player.
        CompoundTag persistentData = player.getPersistentData().m_128469_(ServerPlayer.PERSISTED_NBT_TAG);
        // When the mod compound is absent, a new detached tag is returned. Edits to it persist
        // only once saveModData stores it.
        return persistentData.m_128441_(MOD_TAG)
                ? persistentData.m_128469_(MOD_TAG)
                : new CompoundTag();
    }
    
    private static void saveModData(Player player, CompoundTag modData) {
        // The persisted compound is looked up again here rather than passed in from getModData.
        CompoundTag persisted = player.getPersistentData().m_128469_(ServerPlayer.PERSISTED_NBT_TAG);
        persisted.m_128365_(MOD_TAG, modData);
        // Putting the persisted compound back under its key keeps the chain attached even when the
        // lookup above had to create it.
        player.getPersistentData().m_128365_(ServerPlayer.PERSISTED_NBT_TAG, persisted);
    }
    
    /**
     * Shared read-modify-write used by every update except triggerFlag: decode, apply the updater
     * to the snapshot, encode the result and save. The updater must return a complete record,
     * since the stored tag is replaced with whatever it returns.
     */
    private static void updateCounter(Player player,
                                       Function<PlayerProgress, PlayerProgress> updater) {
        CompoundTag modData = getModData(player);
        CompoundTag progressTag = modData.m_128441_(PROGRESS_KEY)
                ? modData.m_128469_(PROGRESS_KEY)
                : new CompoundTag();
        
        PlayerProgress current = PlayerProgress.fromNBT(progressTag);
        // If the updater throws, nothing is written, because the save comes after this call.
        PlayerProgress updated = updater.apply(current);
        
        modData.m_128365_(PROGRESS_KEY, updated.toNBT());
        saveModData(player, modData);
    }
}
