// Stand-in for Minecraft 1.20.1: MobCategory, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC
}
