// Stand-in for Minecraft 1.20.1: VertexConsumer, only what the mod calls (plain host behaviour, not the real code).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex(x, y, z) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a) */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv(u, v) */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(packed) */
    VertexConsumer m_86008_(int packedOverlay);

    /** uv2(packed light) */
    VertexConsumer m_85969_(int packedLight);

    /** normal(x, y, z) */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** vertex(matrix, x, y, z): the point is transformed by the pose matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** normal(matrix, x, y, z): the normal is transformed by the normal matrix. */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(n.x(), n.y(), n.z());
    }
}
