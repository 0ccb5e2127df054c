// Stand-in for Minecraft 1.20.1: DoorHingeSide, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}
