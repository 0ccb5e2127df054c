/*
 * Holds what one villager remembers: time-stamped lists of deaths it saw, murders it witnessed and
 * times it was seen itself, plus bookkeeping for recently heard, one-shot and once-per-day quotes.
 * Event lists are pruned only when a new entry is added, so getters may still return stale entries
 * and the recency checks filter by the caller's time. toNBT and fromNBT mirror each other key for
 * key.
 */
package io.github.valtetor.psychovillagers.villager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class VillagerMemory {
	private static final String DEATHS_KEY = "deaths";
	private static final String WITNESSED_MURDERS_KEY = "witnessed_murders";
	private static final String WAS_WITNESSED_KEY = "was_witnessed";
	private static final String QUOTE_MEMORIES_KEY = "quote_memories";
	private static final String CONSUMED_QUOTES_KEY = "consumed_quotes";
	private static final String DAILY_QUOTES_KEY = "daily_quotes";

	// Memories kept for 3 game days (72000 ticks)
	private final List<DeathMemory> deaths = new ArrayList<>();
	/**
	 * Like deaths, these lists keep insertion order, which the getMostRecent methods rely on.
	 */
	private final List<WitnessedMurderMemory> witnessedMurders = new ArrayList<>();
	private final List<WasWitnessedMemory> wasWitnessed = new ArrayList<>();

	// Persistent memory storing last hear time
	private final Map<String, Long> quoteMemories = new HashMap<>();

	// One-shot quotes (said at most once ever)
	private final Set<String> consumedQuotes = new HashSet<>();

	// Daily quotes (latest day stored)
	private final Map<String, Long> dailyQuotes = new HashMap<>();

	/**
	 * Times are game ticks at 24000 per day, and every window below is inclusive, so an entry
	 * exactly 72000 ticks old still counts as recent. A current time earlier than the stored one
	 * gives a negative difference and also counts as recent.
	 */
	public record DeathMemory(
			UUID victimUuid,
			String victimName,
			BlockPos position,
			long gameTime
	) {
		public boolean isRecent(long currentGameTime) {
			return (currentGameTime - gameTime) <= 72000L;
		}

		public boolean isToday(long currentGameTime) {
			return (currentGameTime - gameTime) <= 24000L;
		}

		/**
		 * Whole days, rounded down by integer division: stored at 10000 and asked at 60000 gives
		 * 50000 / 24000 = 2.
		 */
		public long daysAgo(long currentGameTime) {
			return (currentGameTime - gameTime) / 24000L;
		}
	}

	public record WitnessedMurderMemory(
			UUID killerUuid,
			String killerName,
			String killerProfession,
			String victimName,
			BlockPos position,
			long gameTime
	) {
		public boolean isRecent(long currentGameTime) {
			return (currentGameTime - gameTime) <= 72000L;
		}

		public boolean isToday(long currentGameTime) {
			return (currentGameTime - gameTime) <= 24000L;
		}
	}

	public record WasWitnessedMemory(
			UUID witnessUuid,
			String witnessName,
			long gameTime
	) {
		public boolean isRecent(long currentGameTime) {
			return (currentGameTime - gameTime) <= 72000L;
		}
	}

	// Death memory methods
	public void addDeath(DeathMemory memory) {
		// Pruning is measured from the new entry's own time, not the world time: adding one at
		// 100000 drops an entry at 20000 (80000 apart) but keeps one at 30000 (70000 apart). The
		// new entry always stays because its difference is zero.
		deaths.add(memory);
		deaths.removeIf(m -> !m.isRecent(memory.gameTime()));
	}

	/**
	 * Returns the live list, so changes the caller makes alter this memory and go into the next
	 * toNBT.
	 */
	public List<DeathMemory> getDeaths() {
		return deaths;
	}

	public boolean hasRecentDeath(long currentTime) {
		return deaths.stream().anyMatch(d -> d.isRecent(currentTime));
	}

	/**
	 * Gives the last entry added, which is the newest only if entries arrived in time order; null
	 * when the list is empty.
	 */
	public DeathMemory getMostRecentDeath() {
		return deaths.isEmpty() ? null : deaths.get(deaths.size() - 1);
	}

	// Witnessed murder methods
	public void addWitnessedMurder(WitnessedMurderMemory memory) {
		witnessedMurders.add(memory);
		// Same pruning rule as addDeath, measured from the added murder's time.
		witnessedMurders.removeIf(m -> !m.isRecent(memory.gameTime()));
	}

	public List<WitnessedMurderMemory> getWitnessedMurders() {
		return witnessedMurders;
	}

	public boolean hasRecentWitnessedMurder(long currentTime) {
		// Checked against the caller's time, so an entry no later add has pruned can still be
		// reported as not recent here.
		return witnessedMurders.stream().anyMatch(d -> d.isRecent(currentTime));
	}

	public WitnessedMurderMemory getMostRecentWitnessedMurder() {
		return witnessedMurders.isEmpty() ? null : witnessedMurders.get(witnessedMurders.size() - 1);
	}

	// Was witnessed methods
	public void addWasWitnessed(WasWitnessedMemory memory) {
		wasWitnessed.add(memory);
		wasWitnessed.removeIf(m -> !m.isRecent(memory.gameTime()));
	}

	public List<WasWitnessedMemory> getWasWitnessed() {
		return wasWitnessed;
	}

	public boolean hasRecentWitness(long currentTime) {
		return wasWitnessed.stream().anyMatch(w -> w.isRecent(currentTime));
	}

	public WasWitnessedMemory getMostRecentWitness() {
		return wasWitnessed.isEmpty() ? null : wasWitnessed.get(wasWitnessed.size() - 1);
	}

	// Quote memory methods
	public void addQuoteMemory(String quoteId, long gameTime) {
		// Overwrites any earlier time for the same quote, so only the latest hearing counts.
		quoteMemories.put(quoteId, gameTime);
	}

	public boolean hasQuoteMemory(String quoteId, long currentGameTime) {
		Long gameTime = quoteMemories.get(quoteId);
		// Heard within the last 24000 ticks, inclusive: heard at 1000 gives true through 25000 and
		// false from 25001. Unlike the event lists, these entries are not pruned by time; only
		// clearQuoteMemory removes them.
		return gameTime != null && (currentGameTime - gameTime) <= 24000L;
	}

	public void clearQuoteMemory(String quoteId) {
		quoteMemories.remove(quoteId);
	}

	// Consumed quotes
	public boolean hasConsumedQuote(String quoteId) {
		return consumedQuotes.contains(quoteId);
	}

	public void consumeQuote(String quoteId) {
		// No method in this class removes an id, so a consumed quote stays consumed, including
		// across saves.
		consumedQuotes.add(quoteId);
	}

	// Daily quotes
	public boolean hasSaidQuoteToday(String quoteId, long currentDay) {
		Long day = dailyQuotes.get(quoteId);
		// Matches the exact day number only, and the caller's day count decides what a day is: a
		// stored day 5 answers true for 5 and false for 4 or 6.
		return day != null && day == currentDay;
	}

	public void markQuoteSaidToday(String quoteId, long currentDay) {
		// One entry per quote holding only the latest day, so marking a later day replaces the
		// earlier one.
		dailyQuotes.put(quoteId, currentDay);
	}

	// NBT Serialization
	public CompoundTag toNBT() {
		// Every section is written even when empty, so data saved here always carries all six
		// keys.
		CompoundTag tag = new CompoundTag();

		// Save deaths
		ListTag deathsList = new ListTag();
		for (DeathMemory death : deaths) {
			CompoundTag deathTag = new CompoundTag();
			deathTag.m_128362_("victim_uuid", death.victimUuid());
			deathTag.m_128359_("victim_name", death.victimName());
			// The position is split into three int entries, pos_x, pos_y and pos_z, which fromNBT
			// puts back together.
			deathTag.m_128405_("pos_x", death.position().m_123341_());
			deathTag.m_128405_("pos_y", death.position().m_123342_());
			deathTag.m_128405_("pos_z", death.position().m_123343_());
			deathTag.m_128356_("game_time", death.gameTime());
			deathsList.add(deathTag);
		}
		tag.m_128365_(DEATHS_KEY, deathsList);

		// Save witnessed murders
		ListTag witnessedList = new ListTag();
		for (WitnessedMurderMemory w : witnessedMurders) {
			CompoundTag wTag = new CompoundTag();
			wTag.m_128362_("killer_uuid", w.killerUuid());
			wTag.m_128359_("killer_name", w.killerName());
			wTag.m_128359_("killer_profession", w.killerProfession());
			wTag.m_128359_("victim_name", w.victimName());
			wTag.m_128405_("pos_x", w.position().m_123341_());
			wTag.m_128405_("pos_y", w.position().m_123342_());
			wTag.m_128405_("pos_z", w.position().m_123343_());
			wTag.m_128356_("game_time", w.gameTime());
			witnessedList.add(wTag);
		}
		tag.m_128365_(WITNESSED_MURDERS_KEY, witnessedList);

		// Save was witnessed
		ListTag wasWitnessedList = new ListTag();
		for (WasWitnessedMemory ww : wasWitnessed) {
			CompoundTag wwTag = new CompoundTag();
			wwTag.m_128362_("witness_uuid", ww.witnessUuid());
			wwTag.m_128359_("witness_name", ww.witnessName());
			wwTag.m_128356_("game_time", ww.gameTime());
			wasWitnessedList.add(wwTag);
		}
		tag.m_128365_(WAS_WITNESSED_KEY, wasWitnessedList);

		// Quote memories
		CompoundTag quoteMemoriesTag = new CompoundTag();
		for (Map.Entry<String, Long> entry : quoteMemories.entrySet()) {
			// Quote ids become compound keys directly, each mapped to its last-heard time.
			quoteMemoriesTag.m_128356_(entry.getKey(), entry.getValue());
		}
		tag.m_128365_(QUOTE_MEMORIES_KEY, quoteMemoriesTag);

		// Consumed quotes
		ListTag consumedList = new ListTag();
		for (String quoteId : consumedQuotes) {
			consumedList.add(StringTag.m_129297_(quoteId));
		}
		tag.m_128365_(CONSUMED_QUOTES_KEY, consumedList);

		// Daily quotes
		ListTag dailyList = new ListTag();
		// Daily entries are stored as a list of id/day pairs rather than a keyed compound.
		for (Map.Entry<String, Long> entry : dailyQuotes.entrySet()) {
			CompoundTag dailyTag = new CompoundTag();
			dailyTag.m_128359_("id", entry.getKey());
			dailyTag.m_128356_("day", entry.getValue());
			dailyList.add(dailyTag);
		}
		tag.m_128365_(DAILY_QUOTES_KEY, dailyList);

		return tag;
	}

	// Tag type ids: 8 = string, 9 = list, 10 = compound
	public static VillagerMemory fromNBT(CompoundTag tag) {
		// Each section is read only when its key holds the expected tag type, so a missing or
		// mistyped section leaves that collection empty instead of failing. Entries are added in
		// stored order without pruning, so expired events remain until the next add of the same
		// kind.
		VillagerMemory memory = new VillagerMemory();

		// Load deaths
		if (tag.m_128425_(DEATHS_KEY, 9)) {
			ListTag deathsList = tag.m_128437_(DEATHS_KEY, 10);
			for (int i = 0; i < deathsList.size(); i++) {
				CompoundTag deathTag = deathsList.m_128728_(i);
				UUID victimUuid = deathTag.m_128403_("victim_uuid")
						? deathTag.m_128342_("victim_uuid")
						: UUID.randomUUID(); // fallback when no UUID is stored

				String victimName = deathTag.m_128461_("victim_name");
				BlockPos pos = new BlockPos(
						deathTag.m_128451_("pos_x"),
						deathTag.m_128451_("pos_y"),
						deathTag.m_128451_("pos_z")
				);
				long gameTime = deathTag.m_128454_("game_time");
				memory.deaths.add(new DeathMemory(victimUuid, victimName, pos, gameTime));
			}
		}

		// Load witnessed murders
		if (tag.m_128425_(WITNESSED_MURDERS_KEY, 9)) {
			ListTag witnessedList = tag.m_128437_(WITNESSED_MURDERS_KEY, 10);
			for (int i = 0; i < witnessedList.size(); i++) {
				CompoundTag wTag = witnessedList.m_128728_(i);
				UUID killerUuid = wTag.m_128403_("killer_uuid")
						? wTag.m_128342_("killer_uuid")
						: UUID.randomUUID(); // fallback when no UUID is stored

				String killerName = wTag.m_128461_("killer_name");
				String killerProfession = wTag.m_128461_("killer_profession");
				String victimName = wTag.m_128461_("victim_name");
				BlockPos pos = new BlockPos(
						wTag.m_128451_("pos_x"),
						wTag.m_128451_("pos_y"),
						wTag.m_128451_("pos_z")
				);
				long gameTime = wTag.m_128454_("game_time");
				memory.witnessedMurders.add(new WitnessedMurderMemory(killerUuid, killerName, killerProfession, victimName, pos, gameTime));
			}
		}

		// Load was witnessed
		if (tag.m_128425_(WAS_WITNESSED_KEY, 9)) {
			ListTag wasWitnessedList = tag.m_128437_(WAS_WITNESSED_KEY, 10);
			for (int i = 0; i < wasWitnessedList.size(); i++) {
				CompoundTag wwTag = wasWitnessedList.m_128728_(i);
				UUID witnessUuid = wwTag.m_128403_("witness_uuid")
						? wwTag.m_128342_("witness_uuid")
						: UUID.randomUUID(); // fallback when no UUID is stored

				String witnessName = wwTag.m_128461_("witness_name");
				long gameTime = wwTag.m_128454_("game_time");
				memory.wasWitnessed.add(new WasWitnessedMemory(witnessUuid, witnessName, gameTime));
			}
		}

		// Load quote memories
		if (tag.m_128425_(QUOTE_MEMORIES_KEY, 10)) {
			CompoundTag quoteMemoriesTag = tag.m_128469_(QUOTE_MEMORIES_KEY);
			// Every key in the stored compound becomes a quote id mapped to its long time.
			for (String key : quoteMemoriesTag.m_128431_()) {
				memory.quoteMemories.put(key, quoteMemoriesTag.m_128454_(key));
			}
		}

		// Load consumed quotes
		if (tag.m_128425_(CONSUMED_QUOTES_KEY, 9)) {
			ListTag consumedList = tag.m_128437_(CONSUMED_QUOTES_KEY, 8);
			for (int i = 0; i < consumedList.size(); i++) {
				memory.consumedQuotes.add(consumedList.m_128778_(i));
			}
		}

		// Load daily quotes
		if (tag.m_128425_(DAILY_QUOTES_KEY, 9)) {
			ListTag dailyList = tag.m_128437_(DAILY_QUOTES_KEY, 10);
			for (int i = 0; i < dailyList.size(); i++) {
				CompoundTag dailyTag = dailyList.m_128728_(i);
				// If an id appears twice in the list, the later entry wins.
				memory.dailyQuotes.put(
						dailyTag.m_128461_("id"),
						dailyTag.m_128454_("day")
				);
			}
		}

		return memory;
	}
}
