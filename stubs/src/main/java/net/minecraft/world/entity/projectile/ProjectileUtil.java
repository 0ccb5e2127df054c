// Stand-in for Minecraft 1.20.1: ProjectileUtil, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** getEntityHitResult: the nearest entity in the box, accepted by the filter, whose box the segment start-end crosses */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
                                           double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity entity : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB b = entity.m_20191_().m_82400_(entity.m_6143_());
            double t = clip(b, start, end);
            if (t < 0) continue;
            Vec3 at = new Vec3(start.f_82479_ + (end.f_82479_ - start.f_82479_) * t,
                    start.f_82480_ + (end.f_82480_ - start.f_82480_) * t, start.f_82481_ + (end.f_82481_ - start.f_82481_) * t);
            double d = start.m_82557_(at);
            if (d < best || (d == 0 && hit == null)) {
                best = d;
                hit = entity;
                hitPos = at;
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }

    /** Fraction 0..1 along start-end where the segment enters the box, 0 when it starts inside, -1 when it misses. */
    private static double clip(AABB b, Vec3 s, Vec3 e) {
        double[] from = {s.f_82479_, s.f_82480_, s.f_82481_}, to = {e.f_82479_, e.f_82480_, e.f_82481_};
        double[] min = {b.f_82288_, b.f_82289_, b.f_82290_}, max = {b.f_82291_, b.f_82292_, b.f_82293_};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            double d = to[i] - from[i];
            if (Math.abs(d) < 1e-12) {
                if (from[i] < min[i] || from[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - from[i]) / d, t2 = (max[i] - from[i]) / d;
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1;
        }
        return tMin;
    }
}
