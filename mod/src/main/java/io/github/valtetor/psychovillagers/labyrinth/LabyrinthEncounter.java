/*
 * Holds one player's labyrinth run as mutable public fields and converts it to and from a
 * CompoundTag. save writes each field under a fixed key and leaves out the nullable snapshots when
 * they are absent. load reads the same keys back, returns null without a Player entry, and
 * otherwise falls back to the field defaults for missing keys. isInExitRoom tests an entity
 * against the stored exit bounds.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * One player's in-progress labyrinth trip, with everything needed to undo it,
 * and its NBT persistence.
 */
public final class LabyrinthEncounter {
    /**
     * load treats a tag without this id as no encounter at all.
     */
    public UUID playerId;

    // --- return point ---
    public ResourceKey<Level> returnDimension = Level.f_46428_;
    public double returnX, returnY, returnZ;
    public float returnYaw, returnPitch;

    // --- serialised inventory ---
    public ListTag inventory = new ListTag();
    @Nullable
    public CompoundTag cursor;
    /** Curios snapshot taken by {@link CuriosCompat#saveAndClear}, if any. */
    @Nullable
    public Tag curios;
    /** Cosmetic Armor snapshot taken by {@link CosmeticArmorCompat#saveAndClear}, if any. */
    @Nullable
    public CompoundTag cosmeticArmor;

    // --- original entity state ---
    public CompoundTag originalNbt = new CompoundTag();
    /** Identity of {@link #originalNbt}, stored on its own. */
    public UUID originalId = new UUID(0, 0);
    /**
     * Saved with originalNbt under the Original* keys. The dimension falls back to the same
     * default as returnDimension when its stored id can't be parsed.
     */
    public ResourceKey<Level> originalDimension = Level.f_46428_;
    public double originalX, originalY, originalZ;
    public float originalYaw, originalPitch;

    // --- living state ---
    public UUID copyId = new UUID(0, 0);             // the most recent copy
    /**
     * load rebuilds this from the CopyIds list, and adds copyId when the list comes back empty.
     */
    public final List<UUID> copyIds = new ArrayList<>(); // every copy in this run
    /**
     * Stored as a long under NextSpawnAt; a tag without it loads as 0.
     */
    public long nextSpawnAt;
    /**
     * Left out of the tag when null, and read back only if the key exists.
     */
    @Nullable
    public CompoundTag kidnappedVillager;
    /**
     * Stays the all-zero UUID unless a KidnappedCopyId was saved.
     */
    public UUID kidnappedCopyId = new UUID(0, 0);
    /**
     * Like the other booleans here, a missing key loads as false.
     */
    public boolean playerProvoked;
    /** Whether the dropped loot was already swept, which happens once per encounter. */
    public boolean lootSwept;

    // --- chamber lighting ---
    public boolean lightsOn;
    /** Packed block positions of the chamber's lamps. */
    public long[] lampPositions = new long[0];

    // --- stage anchors ---
    public double exitMinX, exitMaxX, exitMinZ, exitMaxZ;
    /**
     * The spawn and corridor anchors are saved as plain numbers, and missing keys load as 0.
     */
    public double spawnX, spawnY, spawnZ;
    public double corridorX, corridorY, corridorZ;
    public float corridorYaw;

    /** Whether the entity stands inside the exit room bounds, between Y 64 and 72. */
    public boolean isInExitRoom(Entity entity) {
        // With the default zero bounds, exitMaxX <= exitMinX holds, so an encounter whose exit
        // room was never set rejects every entity. For example, bounds 10..20 on X and Z accept an
        // entity at (15, 65, 15) but reject one at Y 73.
        if (exitMaxX <= exitMinX || exitMaxZ <= exitMinZ) {
            return false; // empty bounds: never inside
        }
        return entity.m_20185_() >= exitMinX && entity.m_20185_() <= exitMaxX
                && entity.m_20189_() >= exitMinZ && entity.m_20189_() <= exitMaxZ
                && entity.m_20186_() >= 64.0 && entity.m_20186_() <= 72.0;
    }

    // --- persistence ---

    public CompoundTag save() {
        // load reads back each key written here by the same name, so renaming a key on only one
        // side drops that field on reload.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Player", playerId);
        // Dimensions are stored as their location string and parsed back by readDimension.
        tag.m_128359_("ReturnDim", returnDimension.m_135782_().toString());
        tag.m_128347_("ReturnX", returnX);
        tag.m_128347_("ReturnY", returnY);
        tag.m_128347_("ReturnZ", returnZ);
        tag.m_128350_("ReturnYaw", returnYaw);
        tag.m_128350_("ReturnPitch", returnPitch);
        tag.m_128365_("Inventory", inventory);
        // The three snapshots are written only when present, so load uses the presence of a key to
        // tell null from empty.
        if (curios != null) tag.m_128365_("Curios", curios);
        if (cosmeticArmor != null) tag.m_128365_("CosmeticArmor", cosmeticArmor);
        if (cursor != null) tag.m_128365_("Cursor", cursor);

        tag.m_128365_("OriginalNbt", originalNbt);
        tag.m_128362_("OriginalId", originalId);
        tag.m_128359_("OriginalDim", originalDimension.m_135782_().toString());
        tag.m_128347_("OriginalX", originalX);
        tag.m_128347_("OriginalY", originalY);
        tag.m_128347_("OriginalZ", originalZ);
        tag.m_128350_("OriginalYaw", originalYaw);
        tag.m_128350_("OriginalPitch", originalPitch);

        tag.m_128362_("CopyId", copyId);
        // Each copy id goes in its own compound under Id, which matches the compound-typed list
        // that load asks for.
        ListTag copies = new ListTag();
        for (UUID id : copyIds) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", id);
            copies.add(entry);
        }
        tag.m_128365_("CopyIds", copies);
        tag.m_128356_("NextSpawnAt", nextSpawnAt);
        if (kidnappedVillager != null) tag.m_128365_("KidnappedVillager", kidnappedVillager);
        tag.m_128362_("KidnappedCopyId", kidnappedCopyId);
        tag.m_128379_("PlayerProvoked", playerProvoked);
        tag.m_128379_("LootSwept", lootSwept);
        tag.m_128379_("LightsOn", lightsOn);
        // Lamp positions go in as a long array. load keeps the empty default array when the key is
        // missing.
        tag.m_128388_("LampPositions", lampPositions);

        tag.m_128347_("ExitMinX", exitMinX);
        tag.m_128347_("ExitMaxX", exitMaxX);
        tag.m_128347_("ExitMinZ", exitMinZ);
        tag.m_128347_("ExitMaxZ", exitMaxZ);
        tag.m_128347_("SpawnX", spawnX);
        tag.m_128347_("SpawnY", spawnY);
        tag.m_128347_("SpawnZ", spawnZ);
        tag.m_128347_("CorridorX", corridorX);
        tag.m_128347_("CorridorY", corridorY);
        tag.m_128347_("CorridorZ", corridorZ);
        tag.m_128350_("CorridorYaw", corridorYaw);
        return tag;
    }

    @Nullable
    public static LabyrinthEncounter load(CompoundTag tag) {
        // Without a Player UUID the tag is not taken as an encounter and null is returned, as the
        // @Nullable marks.
        if (!tag.m_128403_("Player")) return null;
        LabyrinthEncounter enc = new LabyrinthEncounter();
        enc.playerId = tag.m_128342_("Player");
        enc.returnDimension = readDimension(tag.m_128461_("ReturnDim"));
        enc.returnX = tag.m_128459_("ReturnX");
        enc.returnY = tag.m_128459_("ReturnY");
        enc.returnZ = tag.m_128459_("ReturnZ");
        enc.returnYaw = tag.m_128457_("ReturnYaw");
        enc.returnPitch = tag.m_128457_("ReturnPitch");
        enc.inventory = tag.m_128437_("Inventory", 10); // 10 = compound tag type
        // Curios is read as a generic tag because its snapshot field is typed Tag, while the other
        // two snapshots are compounds.
        enc.curios = tag.m_128441_("Curios") ? tag.m_128423_("Curios") : null;
        enc.cosmeticArmor = tag.m_128441_("CosmeticArmor") ? tag.m_128469_("CosmeticArmor") : null;
        enc.cursor = tag.m_128441_("Cursor") ? tag.m_128469_("Cursor") : null;

        enc.originalNbt = tag.m_128469_("OriginalNbt");
        // A missing id keeps the all-zero default instead of failing the load.
        if (tag.m_128403_("OriginalId")) enc.originalId = tag.m_128342_("OriginalId");
        enc.originalDimension = readDimension(tag.m_128461_("OriginalDim"));
        enc.originalX = tag.m_128459_("OriginalX");
        enc.originalY = tag.m_128459_("OriginalY");
        enc.originalZ = tag.m_128459_("OriginalZ");
        enc.originalYaw = tag.m_128457_("OriginalYaw");
        enc.originalPitch = tag.m_128457_("OriginalPitch");

        if (tag.m_128403_("CopyId")) enc.copyId = tag.m_128342_("CopyId");
        // Entries without an Id are skipped, so a damaged list shrinks instead of failing the
        // whole load.
        ListTag copies = tag.m_128437_("CopyIds", 10);
        for (int i = 0; i < copies.size(); i++) {
            CompoundTag entry = copies.m_128728_(i);
            if (entry.m_128403_("Id")) enc.copyIds.add(entry.m_128342_("Id"));
        }
        // If no ids could be read from CopyIds but a non-zero CopyId is present, that copy is still
        // listed, so the list is never empty when a copy was saved.
        if (enc.copyIds.isEmpty() && tag.m_128403_("CopyId") && !enc.copyId.equals(new UUID(0, 0))) enc.copyIds.add(enc.copyId);
        enc.nextSpawnAt = tag.m_128454_("NextSpawnAt");
        enc.kidnappedVillager = tag.m_128441_("KidnappedVillager")
                ? tag.m_128469_("KidnappedVillager").m_6426_() : null;
        if (tag.m_128403_("KidnappedCopyId")) enc.kidnappedCopyId = tag.m_128342_("KidnappedCopyId");
        enc.playerProvoked = tag.m_128471_("PlayerProvoked");
        enc.lootSwept = tag.m_128471_("LootSwept");
        enc.lightsOn = tag.m_128471_("LightsOn");
        if (tag.m_128441_("LampPositions")) enc.lampPositions = tag.m_128467_("LampPositions");

        // Tags without exit bounds load them as 0, which isInExitRoom treats as an empty room.
        enc.exitMinX = tag.m_128459_("ExitMinX");
        enc.exitMaxX = tag.m_128459_("ExitMaxX");
        enc.exitMinZ = tag.m_128459_("ExitMinZ");
        enc.exitMaxZ = tag.m_128459_("ExitMaxZ");
        enc.spawnX = tag.m_128459_("SpawnX");
        enc.spawnY = tag.m_128459_("SpawnY");
        enc.spawnZ = tag.m_128459_("SpawnZ");
        enc.corridorX = tag.m_128459_("CorridorX");
        enc.corridorY = tag.m_128459_("CorridorY");
        enc.corridorZ = tag.m_128459_("CorridorZ");
        enc.corridorYaw = tag.m_128457_("CorridorYaw");
        return enc;
    }

    /**
     * An id that can't be parsed gives a null location, and the key then falls back to the same
     * default dimension the field initializers use.
     */
    private static ResourceKey<Level> readDimension(String id) {
        ResourceLocation loc = ResourceLocation.m_135820_(id);
        return loc == null ? Level.f_46428_
                : ResourceKey.m_135785_(Registries.f_256858_, loc);
    }
}
