package io.github.valtetor.psychovillagers.labyrinth;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Saves and clears the curio slots and the cosmetic-armor slots, and restores them later.
 * {@code saveAndClear} returns {@code null} when the mod is absent, and {@code restore}
 * ignores {@code null}; every mod touch lives in a compat class, so this class is safe with
 * both mods absent/present.
 */
public final class LabyrinthExtraInventory {

    /**
     * Read once when the class loads. The compat classes are reached only when the matching flag
     * is true.
     */
    private static final boolean CURIOS = ModList.get().isLoaded("curios");
    private static final boolean COSMETIC_ARMOR = ModList.get().isLoaded("cosmeticarmorreworked");

    private LabyrinthExtraInventory() {}

    // ---- Curios ----

    @Nullable
    public static Tag saveAndClearCurios(ServerPlayer player) {
        // Null means nothing was saved, and restoreCurios then does nothing.
        return CURIOS ? CuriosCompat.saveAndClear(player) : null;
    }

    public static void restoreCurios(ServerPlayer player, @Nullable Tag data) {
        if (CURIOS && data != null) CuriosCompat.restore(player, data);
    }

    // ---- Cosmetic Armor Reworked ----

    @Nullable
    public static CompoundTag saveAndClearCosmeticArmor(ServerPlayer player) {
        return COSMETIC_ARMOR ? CosmeticArmorCompat.saveAndClear(player) : null;
    }

    /**
     * A tag saved while the mod was present is dropped if the mod is absent at restore time.
     */
    public static void restoreCosmeticArmor(ServerPlayer player, @Nullable CompoundTag data) {
        if (COSMETIC_ARMOR && data != null) CosmeticArmorCompat.restore(player, data);
    }
}
