/*
 * Holds the purge settings as mutable statics shared across the mod, and the mode decides which
 * rules apply. NORMAL and HARD enable the objective and the dimension lock, only NORMAL uses the
 * Nether sealing task, and RANDOM turns all of these off and requires no items.
 */
package io.github.valtetor.psychovillagers;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;

public class PurgeConfig {
    public enum PurgeMode { NORMAL, HARD, RANDOM }

    /**
     * Evaluated once when the class loads, so it reflects the mod list at that moment.
     */
    public static boolean enabled = ModList.get().isLoaded("purification_night");
    public static PurgeMode mode = PurgeMode.RANDOM;
    public static boolean portalSealed = false;
    public static boolean won = false;
    public static boolean isOver = false;

    public static double nightSpeedRatio = 1.0;

    public static boolean isObjectiveEnabled() {
        return mode == PurgeMode.NORMAL || mode == PurgeMode.HARD;
    }

    public static boolean isDisableDimensions() {
        return mode == PurgeMode.NORMAL || mode == PurgeMode.HARD;
    }
    public static boolean isNetherSealTask() {
        return mode == PurgeMode.NORMAL;
    }

    public static int wandererAttackTimerMin = 60;
    public static int wandererAttackTimerMax = 2400;
    public static int wandererSpawnLimitMax = -1;
    public static String wandererSpawnLimitFunction = "EXPONENTIAL";

    /**
     * NORMAL asks for four of one item, HARD for one of another, and RANDOM returns an empty map.
     */
    public static Map<Item, Integer> objectiveItemsForMode() {
        return switch (mode) {
            case NORMAL -> Map.of(Items.f_42545_, 4);
            case HARD -> Map.of(Items.f_42741_, 1);
            case RANDOM -> Map.of();
        };
    }
}
