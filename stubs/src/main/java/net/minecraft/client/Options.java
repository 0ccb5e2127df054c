// Stand-in for Minecraft 1.20.1: Options, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client;

public class Options {
    /** keyPlayerList (Tab) */
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
}
