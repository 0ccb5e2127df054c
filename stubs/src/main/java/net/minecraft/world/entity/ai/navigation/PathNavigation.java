// Stand-in for Minecraft 1.20.1: PathNavigation, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.Path;

/**
 * No path finding: the mob walks in a straight line toward its target, facing it, and the navigation is done
 * on arrival. Per tick it covers the game's steady walking pace on plain ground for mob speed
 * s = speedModifier * movement speed attribute, about 2.2 * s * s blocks. It walks on the ground, steps up one
 * block, and stops against a wall or a closed door (staying on the way, as a stuck mob does).
 */
public class PathNavigation {
    private static final double PACE = 2.2;
    /** How close to an entity target counts as arrived (the game paths to within one block of it). */
    private static final double ENTITY_REACH = 1.0;

    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double reach;
    private boolean moving;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        return start(x, y, z, 0.0, speedModifier);
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speedModifier) {
        return start(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ENTITY_REACH, speedModifier);
    }

    /** createPath(pos, accuracy): the straight line always reaches its end. */
    public Path m_7864_(BlockPos pos, int accuracy) {
        return new Path(pos, true);
    }

    /** stop */
    public void m_26573_() {
        moving = false;
    }

    public void stop() {
        m_26573_();
    }

    /** isDone */
    public boolean m_26571_() {
        return !moving;
    }


    /** tick: one step toward the target. */
    public void m_7638_() {
        if (!moving) {
            return;
        }
        Mob mob = f_26494_;
        double dx = targetX - mob.m_20185_();
        double dy = targetY - mob.m_20186_();
        double dz = targetZ - mob.m_20189_();
        // A walking mob keeps to the ground (gravity takes it down); only a mob without physics flies straight.
        if (!mob.f_19794_) dy = 0;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double remaining = distance - reach;
        if (remaining <= 1.0E-4) {
            moving = false;
            return;
        }
        double step = Math.min(remaining, PACE * speed() * speed());
        if (dx * dx + dz * dz > 1.0E-8) {
            float yRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            mob.m_146922_(yRot);
            mob.f_20883_ = yRot;
        }
        double nx = mob.m_20185_() + dx / distance * step;
        double ny = mob.m_20186_() + dy / distance * step;
        double nz = mob.m_20189_() + dz / distance * step;
        if (!mob.f_19794_ && distance > 1.0E-8) {
            // Blocks stop it: the block its front edge walks into, at the feet and the head. A one-block step
            // is climbed (as the game's mob jumps up it); a closed door or a wall keeps it where it is.
            double half = mob.m_20205_() / 2.0;
            BlockPos front = BlockPos.m_274561_(nx + dx / distance * half, mob.m_20186_() + 1.0E-4, nz + dz / distance * half);
            if (blocksWalking(front.m_7494_()) || blocksWalking(front) && (blocksWalking(front.m_6630_(2)) || !mob.m_20096_())) {
                return;
            }
            if (blocksWalking(front)) ny = front.m_123342_() + 1;
        }
        mob.m_6034_(nx, ny, nz);
        if (remaining - step <= 1.0E-4) {
            moving = false;
        }
    }

    /** Whether a walking mob cannot pass the block at pos: it has collision and is not an open door. */
    private boolean blocksWalking(BlockPos pos) {
        BlockState state = f_26495_.m_8055_(pos);
        if (state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_)) return false;
        return !state.m_60812_(f_26495_, pos).m_83281_();
    }

    private boolean start(double x, double y, double z, double reach, double speedModifier) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.reach = reach;
        this.f_26497_ = speedModifier;
        this.moving = true;
        return true;
    }

    /** The mob's speed: the speed modifier times its movement speed attribute (0.7 when it has none, the game's default). */
    private double speed() {
        AttributeInstance attribute = f_26494_.m_21051_(Attributes.f_22279_);
        return f_26497_ * (attribute != null ? attribute.m_22135_() : 0.7);
    }
}
