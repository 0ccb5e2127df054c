/*
 * Decides whether a player is looking at a target by casting a segment of length reachDistance
 * from the player and querying ProjectileUtil for an entity that the filter accepts inside a box
 * around that segment. The target counts if it is that entity, or if it lies within an angle of it
 * as seen from the segment's start. The three-argument overload fixes that angle at 45 degrees.
 */
package io.github.valtetor.psychovillagers.common;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ObservationUtil {

    /**
     * An entity passes the query filter only when m_5833_ returns false and m_6087_ returns true.
     */
    private static final Predicate<Entity> OBSERVABLE_ENTITY = e -> !e.m_5833_() && e.m_6087_();

    public static boolean isPlayerObservingEntity(Level level, LivingEntity player, Entity target, double reachDistance) {
        return isPlayerObservingEntity(level, player, target, reachDistance, 45);
    }

    /**
     * As above, with the angle around the hit entity within which the target still counts.
     */
    public static boolean isPlayerObservingEntity(Level level, LivingEntity player, Entity target, double reachDistance, double angleDeg) {
        Vec3 start = player.m_20299_(1.0F);
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = start.m_82520_(look.f_82479_ * reachDistance, look.f_82480_ * reachDistance, look.f_82481_ * reachDistance);
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(reachDistance))
                .m_82377_(1.0, 1.0, 1.0);

        // The last argument is reachDistance squared, for example 25.0 for a reach of 5.0.
        EntityHitResult result = ProjectileUtil.m_37287_(
                player, start, end,
                searchBox, OBSERVABLE_ENTITY,
                reachDistance * reachDistance
        );

        // A null result, or a result without an entity, means nothing was found, so the method
        // returns false.
        if (result != null && result.m_82443_() != null) {
            // Hitting something else still counts if the target lies within angleDeg degrees of it
            // as seen from the eyes.
            if (result.m_82443_() == target) return true;
            else return isEntityNearCursor(player, target, result.m_82443_(), angleDeg);
        }

        return false;
    }

    private static boolean isEntityNearCursor(LivingEntity player, Entity candidate, Entity cursorEntity, double maxAngleDeg) {
        Vec3 playerEye = player.m_20299_(1.0F);
        Vec3 toCursor = cursorEntity.m_20182_().m_82546_(playerEye).m_82541_();
        Vec3 toCandidate = candidate.m_20182_().m_82546_(playerEye).m_82541_();
        double dot = toCursor.m_82526_(toCandidate);
        // Clamping stops rounding error on the unit vectors from pushing the dot product past 1 or
        // -1, where Math.acos would return NaN and the check would fail.
        dot = Math.max(-1.0, Math.min(1.0, dot));
        double angleRad = Math.acos(dot);
        double angleDeg = Math.toDegrees(angleRad);
        // For example, a dot product of 0.5 gives 60 degrees, which fails the default 45-degree
        // limit.
        return angleDeg <= maxAngleDeg;
    }

}
