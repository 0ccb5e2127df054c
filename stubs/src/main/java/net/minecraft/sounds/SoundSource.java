// Stand-in for Minecraft 1.20.1: SoundSource, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT
}
