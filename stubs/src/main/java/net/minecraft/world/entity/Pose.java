// Stand-in for Minecraft 1.20.1: Pose, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING, CROAKING, USING_TONGUE,
    SITTING, ROARING, SNIFFING, EMERGING, DIGGING
}
