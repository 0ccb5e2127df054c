// Stand-in for Minecraft 1.20.1: Vec3, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;

public class Vec3 implements Position {
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);

    /** x, y, z (both the intermediate and the readable field names are read by callers) */
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = this.x = x;
        this.f_82480_ = this.y = y;
        this.f_82481_ = this.z = z;
    }

    public Vec3(org.joml.Vector3f v) {
        this(v.x(), v.y(), v.z());
    }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i p) {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    /** atBottomCenterOf */
    public static Vec3 m_82539_(Vec3i p) {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
    }

    /** atLowerCornerOf */
    public static Vec3 m_82528_(Vec3i p) {
        return new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_());
    }

    /** directionFromRotation(xRot, yRot) */
    public static Vec3 m_82498_(float xRot, float yRot) {
        float cy = Mth.m_14089_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float sy = Mth.m_14031_(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float cx = -Mth.m_14089_(-xRot * ((float) Math.PI / 180F));
        float sx = Mth.m_14031_(-xRot * ((float) Math.PI / 180F));
        return new Vec3(sy * cx, sx, cy * cx);
    }

    @Override
    public double m_7096_() {
        return x;
    }

    @Override
    public double m_7098_() {
        return y;
    }

    @Override
    public double m_7094_() {
        return z;
    }

    /** add(vec) */
    public Vec3 m_82549_(Vec3 v) {
        return m_82520_(v.x, v.y, v.z);
    }

    /** add(x, y, z) */
    public Vec3 m_82520_(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    /** subtract(vec) */
    public Vec3 m_82546_(Vec3 v) {
        return m_82492_(v.x, v.y, v.z);
    }

    /** subtract(x, y, z) */
    public Vec3 m_82492_(double dx, double dy, double dz) {
        return m_82520_(-dx, -dy, -dz);
    }

    /** vectorTo */
    public Vec3 m_82505_(Vec3 v) {
        return new Vec3(v.x - x, v.y - y, v.z - z);
    }

    /** scale */
    public Vec3 m_82490_(double f) {
        return m_82542_(f, f, f);
    }

    /** multiply(x, y, z) */
    public Vec3 m_82542_(double fx, double fy, double fz) {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    /** reverse */
    public Vec3 m_82548_() {
        return m_82490_(-1.0);
    }

    /** normalize (zero for a very short vector) */
    public Vec3 m_82541_() {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len < 1.0E-4 ? f_82478_ : new Vec3(x / len, y / len, z / len);
    }

    /** dot */
    public double m_82526_(Vec3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /** cross */
    public Vec3 m_82537_(Vec3 v) {
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr */
    public double m_82556_() {
        return x * x + y * y + z * z;
    }

    /** horizontalDistance */
    public double m_165924_() {
        return Math.sqrt(x * x + z * z);
    }

    /** horizontalDistanceSqr */
    public double m_165925_() {
        return x * x + z * z;
    }

    /** distanceTo */
    public double m_82554_(Vec3 v) {
        return Math.sqrt(m_82557_(v));
    }

    /** distanceToSqr(vec) */
    public double m_82557_(Vec3 v) {
        return m_82531_(v.x, v.y, v.z);
    }

    /** distanceToSqr(x, y, z) */
    public double m_82531_(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** closerThan */
    public boolean m_82509_(Position p, double d) {
        return m_82531_(p.m_7096_(), p.m_7098_(), p.m_7094_()) < d * d;
    }

    /** yRot */
    public Vec3 m_82524_(float angle) {
        float c = Mth.m_14089_(angle), s = Mth.m_14031_(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    /** xRot */
    public Vec3 m_82496_(float angle) {
        float c = Mth.m_14089_(angle), s = Mth.m_14031_(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }

    /** with x / y / z */
    public Vec3 m_193103_(double nx) {
        return new Vec3(nx, y, z);
    }

    public Vec3 m_231075_(net.minecraft.core.Direction.Axis axis, double v) {
        return new Vec3(axis == net.minecraft.core.Direction.Axis.X ? v : x,
                axis == net.minecraft.core.Direction.Axis.Y ? v : y, axis == net.minecraft.core.Direction.Axis.Z ? v : z);
    }

    /** toVector3f */
    public org.joml.Vector3f m_252839_() {
        return new org.joml.Vector3f((float) x, (float) y, (float) z);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
