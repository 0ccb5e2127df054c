// Stand-in for Forge 47 for Minecraft 1.20.1: EventPriority, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
