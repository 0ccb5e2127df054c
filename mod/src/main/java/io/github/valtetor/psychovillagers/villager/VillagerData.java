/*
 * Static helpers that keep per-villager state in the villager's persistent data tag under three
 * keys: a four-value personality profile, a set of quote ids and a VillagerMemory. Profiles and
 * quotes are read from and written to the tag on each call. Memory objects are loaded once into a
 * weak-keyed cache and reach the tag only when saveMemory runs, so callers must save after
 * changing the memory they got.
 */
package io.github.valtetor.psychovillagers.villager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerData {
	private static final String PROFILE_KEY = "pv_profile";
	private static final String QUOTES_KEY = "pv_quotes";
	private static final String MEMORY_KEY = "pv_memory";

	// Cache for VillagerMemory objects
	private static final Map<Villager, VillagerMemory> MEMORY_CACHE = new WeakHashMap<>();

	/**
	 * Without a stored profile a random one is generated and written back at once, so later calls
	 * rebuild the same four values instead of rolling new ones each time.
	 */
	public static VillagerProfile getProfile(Villager villager) {
		CompoundTag data = villager.getPersistentData();

		if (!data.m_128441_(PROFILE_KEY)) {
			VillagerProfile profile = VillagerProfile.random();
			saveProfile(villager, profile);
			return profile;
		}

		CompoundTag profileTag = data.m_128469_(PROFILE_KEY);
		return new VillagerProfile(
				profileTag.m_128457_("talk"),
				profileTag.m_128457_("mean"),
				profileTag.m_128457_("honesty"),
				profileTag.m_128457_("courage")
		);
	}

	public static void saveProfile(Villager villager, VillagerProfile profile) {
		CompoundTag profileTag = new CompoundTag();
		profileTag.m_128350_("talk", profile.talkativeness());
		profileTag.m_128350_("mean", profile.meanness());
		profileTag.m_128350_("honesty", profile.honesty());
		profileTag.m_128350_("courage", profile.courage());

		villager.getPersistentData().m_128365_(PROFILE_KEY, profileTag);
	}

	public static VillagerMemory getMemory(Villager villager) {
		// The first call for a villager builds its memory from the stored tag, or an empty one if
		// none is stored; later calls return that same object, so edits pile up until saveMemory.
		// A cache entry goes away once the villager object is no longer strongly referenced.
		return MEMORY_CACHE.computeIfAbsent(villager, v -> {
			CompoundTag data = v.getPersistentData();
			if (data.m_128441_(MEMORY_KEY)) {
				return VillagerMemory.fromNBT(data.m_128469_(MEMORY_KEY));
			}
			return new VillagerMemory();
		});
	}

	public static void saveMemory(Villager villager) {
		VillagerMemory memory = MEMORY_CACHE.get(villager);
		// With no cached memory, getMemory was never called for this villager, so nothing is newer
		// than the tag and nothing is written.
		if (memory != null) {
			villager.getPersistentData().m_128365_(MEMORY_KEY, memory.toNBT());
		}
	}

	public static String getName(Villager villager) {
		return villager.m_8077_() ? villager.m_7770_().getString() : villager.m_7755_().getString();
	}

	// Quote management
	public static void grantQuote(Villager villager, String quoteId) {
		// Each change reads the whole id set, edits it and rewrites the full list; adding an id
		// already present or removing an absent one still rewrites the same contents.
		Set<String> quotes = getQuoteIds(villager);
		quotes.add(quoteId);
		saveQuoteIds(villager, quotes);
	}

	public static void removeQuote(Villager villager, String quoteId) {
		Set<String> quotes = getQuoteIds(villager);
		quotes.remove(quoteId);
		saveQuoteIds(villager, quotes);
	}

	public static boolean hasQuote(Villager villager, String quoteId) {
		return getQuoteIds(villager).contains(quoteId);
	}

	public static Set<String> getQuoteIds(Villager villager) {
		CompoundTag data = villager.getPersistentData();
		// 9 = list tag type, 8 = string tag type
		if (!data.m_128425_(QUOTES_KEY, 9)) {
			return new HashSet<>();
		}

		// The set is a new copy on every call, so editing it leaves the stored list alone; only
		// grantQuote and removeQuote rewrite that list.
		Set<String> quotes = new HashSet<>();
		ListTag list = data.m_128437_(QUOTES_KEY, 8);
		for (int i = 0; i < list.size(); i++) {
			quotes.add(list.m_128778_(i));
		}
		return quotes;
	}

	private static void saveQuoteIds(Villager villager, Set<String> quotes) {
		ListTag list = new ListTag();
		for (String id : quotes) {
			list.add(StringTag.m_129297_(id));
		}
		villager.getPersistentData().m_128365_(QUOTES_KEY, list);
	}
}
