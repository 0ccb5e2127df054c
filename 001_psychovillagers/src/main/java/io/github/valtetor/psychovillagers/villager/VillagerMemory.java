/*
 * Keeps three per-villager logs of timed events and converts them to and from a CompoundTag:
 * deaths it knows of, murders it saw, and times it was itself seen. Each add method appends an
 * entry, then prunes entries older than 72000 ticks relative to the added entry's gameTime. The
 * query methods instead test age against a caller-given tick, because nothing is pruned on read.
 * fromNBT rebuilds the lists in saved order without pruning, so the last-added entry is still the
 * one returned as most recent.
 */
package io.github.valtetor.psychovillagers.villager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class VillagerMemory {

    private static final String DEATHS_KEY = "deaths";
    private static final String WITNESSED_MURDERS_KEY = "witnessed_murders";
    private static final String WAS_WITNESSED_KEY = "was_witnessed";

    private final List<DeathMemory> deaths = new ArrayList<>();
    private final List<WitnessedMurderMemory> witnessedMurders = new ArrayList<>();
    private final List<WasWitnessedMemory> wasWitnessed = new ArrayList<>();

    /**
     * Every age check subtracts gameTime from a caller-supplied tick. A gameTime later than that
     * tick gives a negative age, which counts as both recent and today.
     */
    public record DeathMemory(UUID victimUuid, String victimName, BlockPos position, long gameTime) {

        /**
         * The bound is inclusive. With gameTime 1000, tick 73000 (age 72000) is recent but tick
         * 73001 is not.
         */
        public boolean isRecent(long currentGameTime) {
            return currentGameTime - gameTime <= 72000L; // within 3 days
        }

        public boolean isToday(long currentGameTime) {
            return currentGameTime - gameTime <= 24000L; // within 1 day
        }

        /**
         * Integer division truncates, so an age of 47999 ticks gives 1 and an age of 48000 gives
         * 2.
         */
        public long daysAgo(long currentGameTime) {
            return (currentGameTime - gameTime) / 24000L;
        }
    }

    public record WitnessedMurderMemory(UUID killerUuid, String killerName, String killerProfession, 
                                        String victimName, BlockPos position, long gameTime) {
        public boolean isRecent(long currentGameTime) {
            return currentGameTime - gameTime <= 72000L; // within 3 days
        }

        public boolean isToday(long currentGameTime) {
            return currentGameTime - gameTime <= 24000L;
        }
    }

    public record WasWitnessedMemory(UUID witnessUuid, String witnessName, long gameTime) {
        public boolean isRecent(long currentGameTime) {
            return currentGameTime - gameTime <= 72000L; // within 3 days
        }
    }

    public void addDeath(DeathMemory memory) {
        // The truncated quotient must exceed 7, so this pass drops only entries at least 8 days
        // older than the new memory. An age of 191999 ticks gives 7 and survives this pass.
        deaths.removeIf(e -> (memory.gameTime() - e.gameTime()) / 24000L > 7L); //Remove memories older than 7 days
        deaths.add(memory);
        // Ages here are measured from the new memory's gameTime, not the world clock. For a new
        // memory at 100000, an entry at 30000 (age 70000) stays and one at 20000 (age 80000) goes.
        // This pass also removes everything the first pass removes.
        deaths.removeIf(m -> !m.isRecent(memory.gameTime()));
    }

    /**
     * Returns the backing list itself, so a caller's changes alter this memory and what toNBT
     * writes.
     */
    public List<DeathMemory> getDeaths() {
        return deaths;
    }

    /**
     * Lists are pruned only on add, so age is re-checked here against currentTime.
     */
    public boolean hasRecentDeath(long currentTime) {
        return deaths.stream().anyMatch(d -> d.isRecent(currentTime));
    }

    /**
     * Returns the last-added entry, or null when empty. That entry is the newest by gameTime only
     * if entries were added in time order.
     */
    public DeathMemory getMostRecentDeath() {
        return deaths.isEmpty() ? null : deaths.get(deaths.size() - 1);
    }

    public void addWitnessedMurder(WitnessedMurderMemory memory) {
        // Uses the same two-pass pruning as addDeath, keyed to the new memory's gameTime.
        witnessedMurders.removeIf(e -> (memory.gameTime() - e.gameTime()) / 24000L > 7L); //Remove memories older than 7 days
        witnessedMurders.add(memory);
        witnessedMurders.removeIf(m -> !m.isRecent(memory.gameTime()));
    }

    public List<WitnessedMurderMemory> getWitnessedMurders() {
        return witnessedMurders;
    }

    public boolean hasRecentWitnessedMurder(long currentTime) {
        return witnessedMurders.stream().anyMatch(d -> d.isRecent(currentTime));
    }

    public WitnessedMurderMemory getMostRecentWitnessedMurder() {
        return witnessedMurders.isEmpty() ? null : witnessedMurders.get(witnessedMurders.size() - 1);
    }

    public void addWasWitnessed(WasWitnessedMemory memory) {
        // There is no 7-day pass here, only the 72000-tick recency prune after appending.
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

    // NBT Serialization/Deserialization
    public CompoundTag toNBT() {
        // Each list is written as a list of compound entries under its key constant. The field key
        // strings must match the ones fromNBT reads.
        CompoundTag tag = new CompoundTag();

        ListTag deathsList = new ListTag();
        for (DeathMemory death : deaths) {
            CompoundTag deathTag = new CompoundTag();
            deathTag.m_128362_("victim_uuid", death.victimUuid());
            deathTag.m_128359_("victim_name", death.victimName());
            // The position is stored as three separate values, pos_x, pos_y and pos_z, and a
            // BlockPos is rebuilt from them on load.
            deathTag.m_128405_("pos_x", death.position().m_123341_());
            deathTag.m_128405_("pos_y", death.position().m_123342_());
            deathTag.m_128405_("pos_z", death.position().m_123343_());
            deathTag.m_128356_("game_time", death.gameTime());
            deathsList.add(deathTag);
        }
        tag.m_128365_(DEATHS_KEY, deathsList);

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

        ListTag wasWitnessedList = new ListTag();
        for (WasWitnessedMemory ww : wasWitnessed) {
            CompoundTag wwTag = new CompoundTag();
            wwTag.m_128362_("witness_uuid", ww.witnessUuid());
            wwTag.m_128359_("witness_name", ww.witnessName());
            wwTag.m_128356_("game_time", ww.gameTime());
            wasWitnessedList.add(wwTag);
        }
        tag.m_128365_(WAS_WITNESSED_KEY, wasWitnessedList);

        return tag;
    }

    public static VillagerMemory fromNBT(CompoundTag tag) {
        // Entries go straight into the lists, bypassing the add methods, so nothing is pruned on
        // load. Stale entries stay until the next add of their kind.
        VillagerMemory memory = new VillagerMemory();

        // When the m_128425_ check for a key fails, that list stays empty.
        if (tag.m_128425_(DEATHS_KEY, 9)) {
            ListTag deathsList = tag.m_128437_(DEATHS_KEY, 10);
            for (int i = 0; i < deathsList.size(); i++) {
                CompoundTag deathTag = deathsList.m_128728_(i);
                // When the m_128403_ check fails, a new random UUID is made, so that entry gets a
                // different UUID on every load.
                UUID victimUuid = deathTag.m_128403_("victim_uuid") 
                    ? deathTag.m_128342_("victim_uuid") 
                    : UUID.randomUUID();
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

        if (tag.m_128425_(WITNESSED_MURDERS_KEY, 9)) {
            ListTag witnessedList = tag.m_128437_(WITNESSED_MURDERS_KEY, 10);
            for (int i = 0; i < witnessedList.size(); i++) {
                CompoundTag wTag = witnessedList.m_128728_(i);
                UUID killerUuid = wTag.m_128403_("killer_uuid")
                    ? wTag.m_128342_("killer_uuid")
                    : UUID.randomUUID();
                String killerName = wTag.m_128461_("killer_name");
                String killerProfession = wTag.m_128461_("killer_profession");
                String victimName = wTag.m_128461_("victim_name");
                BlockPos pos = new BlockPos(
                    wTag.m_128451_("pos_x"),
                    wTag.m_128451_("pos_y"),
                    wTag.m_128451_("pos_z")
                );
                long gameTime = wTag.m_128454_("game_time");
                memory.witnessedMurders.add(new WitnessedMurderMemory(killerUuid, killerName, killerProfession, 
                                                                      victimName, pos, gameTime));
            }
        }

        if (tag.m_128425_(WAS_WITNESSED_KEY, 9)) {
            ListTag wasWitnessedList = tag.m_128437_(WAS_WITNESSED_KEY, 10);
            for (int i = 0; i < wasWitnessedList.size(); i++) {
                CompoundTag wwTag = wasWitnessedList.m_128728_(i);
                UUID witnessUuid = wwTag.m_128403_("witness_uuid")
                    ? wwTag.m_128342_("witness_uuid")
                    : UUID.randomUUID();
                String witnessName = wwTag.m_128461_("witness_name");
                long gameTime = wwTag.m_128454_("game_time");
                memory.wasWitnessed.add(new WasWitnessedMemory(witnessUuid, witnessName, gameTime));
            }
        }

        return memory;
    }
}
