// Stand-in for Minecraft 1.20.1: Packet, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
