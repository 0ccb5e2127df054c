/*
 * Keeps each villager's personality profile, granted quote IDs and memory in the villager's
 * persistent NBT data, each under its own prefixed key. A profile is rolled at random and written
 * back on first read, so later reads return the same values. Quote IDs are read into a fresh set
 * on every call, and the whole list is rewritten after each grant or removal. Memory is loaded
 * once into a cache and then shared by all callers until saveMemory writes it back.
 */
package io.github.valtetor.psychovillagers.villager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerData {
    private static final String PROFILE_KEY = "pv_profile";
    private static final String QUOTES_KEY = "pv_quotes";
    private static final String MEMORY_KEY = "pv_memory";

    /**
     * Keyed weakly by the villager's own UUID instance, so entries are dropped once the villager
     * entity is no longer referenced; memory changes reach NBT only through saveMemory.
     */
    private static final Map<UUID, VillagerMemory> MEMORY_CACHE = new WeakHashMap<>();

    /**
     * A villager with no stored profile gets a random one, saved at once, so the roll happens only
     * on the first read.
     */
    public static VillagerProfile getProfile(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        if (!data.m_128441_(PROFILE_KEY)) {
            var profile = VillagerProfile.random();
            saveProfile(villager, profile);
            return profile;
        }

        CompoundTag profileTag = data.m_128469_(PROFILE_KEY);
        // The field keys here must match the ones written in saveProfile, or a stored value will
        // not be found.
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

    /**
     * NBT is read only on a cache miss, and later calls return the same instance, so changes are
     * shared by all callers before any save. A villager with no stored memory gets an empty one.
     */
    public static VillagerMemory getMemory(Villager villager) {
        return MEMORY_CACHE.computeIfAbsent(villager.m_20148_(), k -> {
            CompoundTag data = villager.getPersistentData();
            if (data.m_128441_(MEMORY_KEY)) {
                return VillagerMemory.fromNBT(data.m_128469_(MEMORY_KEY));
            }
            return new VillagerMemory();
        });
    }

    /**
     * If the cache has no entry for this UUID, the stored NBT is left unchanged.
     */
    public static void saveMemory(Villager villager) {
        VillagerMemory memory = MEMORY_CACHE.get(villager.m_20148_());
        if (memory != null) {
            villager.getPersistentData().m_128365_(MEMORY_KEY, memory.toNBT());
        }
    }

    public static String getName(Villager villager) {
        return villager.m_8077_() ? villager.m_7770_().getString() : villager.m_7755_().getString();
    }

    /**
     * Granting an ID that is already held leaves the set the same, but the list is still
     * rewritten.
     */
    public static void grantQuote(Villager villager, String quoteId) {
        var quotes = getQuoteIds(villager);
        quotes.add(quoteId);
        saveQuoteIds(villager, quotes);
    }

    public static void removeQuote(Villager villager, String quoteId) {
        var quotes = getQuoteIds(villager);
        quotes.remove(quoteId);
        saveQuoteIds(villager, quotes);
    }

    public static boolean hasQuote(Villager villager, String quoteId) {
        return getQuoteIds(villager).contains(quoteId);
    }

    /**
     * Each call returns a new mutable set, and changes to it are not stored. A missing entry, or
     * one of another tag type, gives an empty set.
     */
    public static Set<String> getQuoteIds(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // 9 = list tag, 8 = string tag
        if (!data.m_128425_(QUOTES_KEY, 9)) return new HashSet<>();

        Set<String> quotes = new HashSet<>();
        ListTag list = data.m_128437_(QUOTES_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            quotes.add(list.m_128778_(i));
        }
        return quotes;
    }

    /**
     * The whole stored list is replaced, and its order follows HashSet iteration, so it may differ
     * between saves.
     */
    private static void saveQuoteIds(Villager villager, Set<String> quotes) {
        ListTag list = new ListTag();
        for (String id : quotes) {
            list.add(StringTag.m_129297_(id));
        }
        villager.getPersistentData().m_128365_(QUOTES_KEY, list);
    }

}
