// Stand-in for Minecraft 1.20.1: DoubleBlockHalf, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
