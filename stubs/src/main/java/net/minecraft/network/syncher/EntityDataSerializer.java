// Stand-in for Minecraft 1.20.1: EntityDataSerializer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.network.syncher;

/** The kind of a synced value; the stand-in shares entity objects between sides, so nothing is serialized. */
public interface EntityDataSerializer<T> {
}
