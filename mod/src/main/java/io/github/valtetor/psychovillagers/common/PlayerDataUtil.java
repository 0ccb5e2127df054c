/*
 * Keeps per-player flags and game-time values in one sub-tag of the entity's persistent data, so
 * they persist with the entity. Each public accessor maps to one key and hands off to a private
 * boolean or long helper. Those helpers read the sub-tag, change one entry and write the whole
 * sub-tag back under the same name. Getters never write, so reading alone leaves the stored data
 * unchanged.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps per-player flags and times in a "psycho_villagers" sub-tag of the entity's persistent
 * data.
 */
public class PlayerDataUtil {
    /**
     * Every key below lives inside this sub-tag, so renaming it leaves all earlier stored values
     * unreadable.
     */
    private static final String MOD_TAG = "psycho_villagers";
    private static final String OPENED_DOOR_KEY = "HeadlessVillagerDoorOpened";
    private static final String LAST_SPAWN_KEY = "HeadlessVillagerLastSpawnTime";
    private static final String NEXT_SPAWN_TIME_KEY = "HeadlessVillagerNextSpawnTime";
    /**
     * This key's spelling differs from the others; changing it loses stored values.
     */
    private static final String NEXT_PARANOID_EVENT_TIME = "NEXT_PARANOID_EVENT_TIME";
    private static final String ENCOUNTERED_PSYCHO = "EncounteredPsycho";

    /**
     * Holds a game time; a read of -1 means no kill has been recorded.
     */
    private static final String KILLED_AN_INNOCENT_TIME = "timeKilledAnInnocent";

    /**
     * Returns a fresh empty tag when none exists, which is why every setter writes the tag back.
     */
    private static CompoundTag getModData(Entity entity) {
        return entity.getPersistentData().m_128469_(MOD_TAG);
    }

    private static void putModData(Entity entity, CompoundTag modData) {
        // Replaces any existing entry under MOD_TAG with the given tag.
        entity.getPersistentData().m_128365_(MOD_TAG, modData);
    }

    private static void setBoolean(Entity entity, String key, boolean value) {
        CompoundTag modData = getModData(entity);
        modData.m_128379_(key, value);
        // The write-back matters on first use, when the tag from getModData is a new one not yet
        // attached to the entity.
        putModData(entity, modData);
    }

    /**
     * Missing keys read as false.
     */
    private static boolean getBoolean(Entity entity, String key) {
        return getModData(entity).m_128471_(key);
    }

    private static void setLong(Entity entity, String key, long value) {
        CompoundTag modData = getModData(entity);
        modData.m_128356_(key, value);
        putModData(entity, modData);
    }

    /**
     * Missing keys read as -1, so callers must treat -1 as never set rather than time zero.
     */
    private static long getLong(Entity entity, String key) {
        CompoundTag modData = getModData(entity);
        // The presence check keeps a stored 0 apart from an absent key: stored 0 reads as 0,
        // absent reads as -1.
        return modData.m_128441_(key) ? modData.m_128454_(key) : -1;
    }

    // === Public methods for main fields ===

    public static void setEncounteredPsycho(Player player, boolean encountered) {
        setBoolean(player, ENCOUNTERED_PSYCHO, encountered);
    }

    /**
     * This getter accepts any Entity, unlike its Player-only setter, so it can be asked of
     * non-player entities, which read false unless something stored the flag on them.
     */
    public static boolean hasEncounteredPsycho(Entity player) {
        return getBoolean(player, ENCOUNTERED_PSYCHO);
    }

    public static void setDoorOpened(Player player, boolean opened) {
        setBoolean(player, OPENED_DOOR_KEY, opened);
    }

    public static boolean hasDoorOpened(Player player) {
        return getBoolean(player, OPENED_DOOR_KEY);
    }

    public static void setLastSpawnTime(Player player, long time) {
        setLong(player, LAST_SPAWN_KEY, time);
    }

    public static long getLastSpawnTime(Player player) {
        return getLong(player, LAST_SPAWN_KEY);
    }

    public static void setNextSpawnTime(Player player, long time) {
        setLong(player, NEXT_SPAWN_TIME_KEY, time);
    }

    public static long getNextSpawnTime(Player player) {
        return getLong(player, NEXT_SPAWN_TIME_KEY);
    }

    public static void setNextParanoidEventTime(Player player, long time) {
        setLong(player, NEXT_PARANOID_EVENT_TIME, time);
    }

    public static long getNextParanoidEventTime(Player player) {
        return getLong(player, NEXT_PARANOID_EVENT_TIME);
    }

    public static void setTimeKilledAnInnocent(Player player, long gameTime) {
        setLong(player, KILLED_AN_INNOCENT_TIME, gameTime);
    }

    /**
     * Like hasEncounteredPsycho, this accepts any Entity while the setter takes only a Player.
     */
    public static long getTimeKilledAnInnocent(Entity player) {
        return getLong(player, KILLED_AN_INNOCENT_TIME);
    }
}
