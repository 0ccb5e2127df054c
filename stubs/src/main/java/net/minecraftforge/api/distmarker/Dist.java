// Stand-in for Forge 47 for Minecraft 1.20.1: Dist, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
