// Stand-in for Minecraft 1.20.1: SpawnGroupData, the data a group spawn shares (plain host behaviour, not the real code).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
