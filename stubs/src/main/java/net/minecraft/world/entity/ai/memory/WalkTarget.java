// Stand-in for Minecraft 1.20.1: WalkTarget, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.phys.Vec3;

/** Where the brain walks the mob: a point, a speed modifier and how close counts as arrived. */
public class WalkTarget {
    private final Vec3 pos;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(Vec3 pos, float speedModifier, int closeEnoughDist) {
        this.pos = pos;
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    public Vec3 getPos() {
        return pos;
    }

    public float getSpeedModifier() {
        return speedModifier;
    }

    public int getCloseEnoughDist() {
        return closeEnoughDist;
    }
}
