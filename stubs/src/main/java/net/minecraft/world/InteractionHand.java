// Stand-in for Minecraft 1.20.1: InteractionHand, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
