// Stand-in for Minecraft 1.20.1: MoverType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
