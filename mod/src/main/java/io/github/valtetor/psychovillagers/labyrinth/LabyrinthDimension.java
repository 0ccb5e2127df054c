/*
 * Holds the resource key of the psycho_villagers:labyrinth dimension and a check that compares a
 * level's dimension key against it by equality.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Key of the labyrinth dimension.
 */
public final class LabyrinthDimension {
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "labyrinth"));

    private LabyrinthDimension() {
    }

    public static boolean isLabyrinth(Level level) {
        // A null level gives false instead of throwing.
        return level != null && level.m_46472_().equals(KEY);
    }
}
