// Stand-in for Minecraft 1.20.1: LookControl, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Where the mob wants to look. A look target holds for two ticks after it is set; each tick turns the head
 * (yaw) and pitch toward it by at most the given angles, and without a target the head drifts back to the body.
 */
public class LookControl {
    protected Mob f_24937_;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt(entity): at its eyes. */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    /** setLookAt(x, y, z) */
    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        m_24950_(x, y, z, yMaxRotSpeed, xMaxRotAngle);
    }

    public void tick() {
        Mob mob = f_24937_;
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.m_20185_();
            double dy = wantedY - mob.m_20188_();
            double dz = wantedZ - mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
                float yRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                mob.f_20885_ = rotateTowards(mob.f_20885_, yRot, yMaxRotSpeed);
            }
            if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) {
                float xRot = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
                mob.m_146926_(rotateTowards(mob.m_146909_(), xRot, xMaxRotAngle));
            }
        } else {
            mob.f_20885_ = rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F);
        }
    }

    /** tick (the game's intermediate name). */
    public void m_8128_() {
        tick();
    }

    protected static float rotateTowards(float from, float to, float maxDelta) {
        float delta = to - from;
        delta %= 360.0F;
        if (delta >= 180.0F) {
            delta -= 360.0F;
        }
        if (delta < -180.0F) {
            delta += 360.0F;
        }
        return from + Math.max(-maxDelta, Math.min(maxDelta, delta));
    }
}
