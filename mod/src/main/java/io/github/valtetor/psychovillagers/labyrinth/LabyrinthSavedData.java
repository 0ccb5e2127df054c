/*
 * Persists per-player labyrinth encounters and a list of scheduled explosions as one named
 * saved-data entry per server level. get reads it through the level's m_8895_ storage under
 * "psychovillagers_labyrinth": it builds the object with load when stored data exists and with the
 * no-argument constructor otherwise. m_7176_ writes both collections back as lists of compounds.
 * Callers change state by mutating the live map and list returned by the two accessors.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Survives restarts: labyrinth encounters and scheduled explosions.
 */
public final class LabyrinthSavedData extends SavedData {

    /**
     * Encounters are keyed by the encounter's playerId, so there is at most one per player. On
     * load, a later entry with the same id replaces an earlier one.
     */
    private final Map<UUID, LabyrinthEncounter> encounters = new HashMap<>();
    private final List<PendingExplosion> pendingExplosions = new ArrayList<>();

    public static LabyrinthSavedData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(LabyrinthSavedData::load, LabyrinthSavedData::new, "psychovillagers_labyrinth");
    }

    public static LabyrinthSavedData load(CompoundTag tag) {
        LabyrinthSavedData data = new LabyrinthSavedData();
        // 10 = compound tag type
        ListTag encounters = tag.m_128437_("Encounters", 10);
        // Entries for which LabyrinthEncounter.load returns null are dropped silently, and the
        // rest of the list still loads.
        for (int i = 0; i < encounters.size(); i++) {
            LabyrinthEncounter encounter = LabyrinthEncounter.load(encounters.m_128728_(i));
            if (encounter != null) data.encounters.put(encounter.playerId, encounter);
        }
        ListTag pending = tag.m_128437_("PendingExplosions", 10);
        // The explosion list loads the same way: null results from PendingExplosion.load are
        // skipped.
        for (int i = 0; i < pending.size(); i++) {
            PendingExplosion p = PendingExplosion.load(pending.m_128728_(i));
            if (p != null) data.pendingExplosions.add(p);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Both keys are always written, even when empty, and load reads them back as lists of
        // compounds.
        ListTag encounters = new ListTag();
        for (LabyrinthEncounter encounter : this.encounters.values()) {
            encounters.add(encounter.save());
        }
        tag.m_128365_("Encounters", encounters);
        ListTag pending = new ListTag();
        for (PendingExplosion p : pendingExplosions) {
            pending.add(p.save());
        }
        tag.m_128365_("PendingExplosions", pending);
        return tag;
    }

    public Map<UUID, LabyrinthEncounter> encounters() {
        return encounters;
    }

    public List<PendingExplosion> pendingExplosions() {
        return pendingExplosions;
    }

    /**
     * One scheduled explosion: the psycho's id, a dimension and position, the long time stored
     * under "At", and the player it concerns. The fields are public and mutable.
     */
    public static final class PendingExplosion {
        public UUID psychoId;
        /**
         * This default is overwritten by the constructor, which is the only constructor.
         */
        public ResourceKey<Level> dimension = Level.f_46428_;
        public double x, y, z;
        public long explodeAt;
        public UUID playerId;

        public PendingExplosion(UUID psychoId, ResourceKey<Level> dimension, double x, double y, double z,
                                long explodeAt, UUID playerId) {
            this.psychoId = psychoId;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.explodeAt = explodeAt;
            this.playerId = playerId;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Psycho", psychoId);
            tag.m_128359_("Dim", dimension.m_135782_().toString());
            tag.m_128347_("X", x);
            tag.m_128347_("Y", y);
            tag.m_128347_("Z", z);
            tag.m_128356_("At", explodeAt);
            tag.m_128362_("Player", playerId);
            return tag;
        }

        @Nullable
        public static PendingExplosion load(CompoundTag tag) {
            // An entry without "Psycho" yields null, which the outer load skips.
            if (!tag.m_128403_("Psycho")) return null;
            // If the "Dim" text does not parse, dimId is null and the dimension falls back to
            // Level.f_46428_ instead of failing the whole entry.
            ResourceLocation dimId = ResourceLocation.m_135820_(tag.m_128461_("Dim"));
            ResourceKey<Level> dim = dimId == null ? Level.f_46428_
                    : ResourceKey.m_135785_(Registries.f_256858_, dimId);
            // Coordinates and "At" are read without presence checks. An entry lacking "Player"
            // gets new UUID(0, 0) rather than null as its playerId.
            return new PendingExplosion(tag.m_128342_("Psycho"), dim,
                    tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                    tag.m_128454_("At"), tag.m_128403_("Player") ? tag.m_128342_("Player") : new UUID(0, 0));
        }
    }
}
