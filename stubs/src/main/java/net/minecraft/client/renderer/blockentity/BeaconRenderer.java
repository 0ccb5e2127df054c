// Stand-in for Minecraft 1.20.1: BeaconRenderer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class BeaconRenderer {
    /** BEAM_LOCATION */
    public static final ResourceLocation f_112102_ = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    /**
     * renderBeaconBeam: one upright quad per side of the inner beam (opaque) and of the outer
     * glow (translucent), from yOffset to yOffset + height, tinted with the colour.
     */
    public static void m_112184_(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture,
                                 float partialTick, float textureScale, long gameTime, int yOffset, int height,
                                 float[] colors, float beamRadius, float glowRadius) {
        // Unlike the game, which spins the inner beam with gameTime and partialTick and scrolls
        // and stretches its texture with textureScale and height, this stub ignores those
        // arguments and maps each face's texture from 0 to 1.
        int top = yOffset + height;
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        int r = (int) (colors[0] * 255), g = (int) (colors[1] * 255), b = (int) (colors[2] * 255);
        box(buffer.m_6299_(new RenderType("beacon_beam", texture)), pose, yOffset, top, beamRadius, r, g, b, 255);
        box(buffer.m_6299_(new RenderType("beacon_beam_translucent", texture)), pose, yOffset, top, glowRadius, r, g, b, 32);
        poseStack.m_85849_();
    }

    private static void box(VertexConsumer consumer, Matrix4f pose, int bottom, int top, float radius,
                            int r, int g, int b, int a) {
        float[][] corners = {{-radius, -radius}, {radius, -radius}, {radius, radius}, {-radius, radius}};
        for (int side = 0; side < 4; side++) {
            float[] c1 = corners[side];
            float[] c2 = corners[(side + 1) % 4];
            vertex(consumer, pose, c1[0], top, c1[1], r, g, b, a, 1, 0);
            vertex(consumer, pose, c1[0], bottom, c1[1], r, g, b, a, 1, 1);
            vertex(consumer, pose, c2[0], bottom, c2[1], r, g, b, a, 0, 1);
            vertex(consumer, pose, c2[0], top, c2[1], r, g, b, a, 0, 0);
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z,
                               int r, int g, int b, int a, float u, float v) {
        consumer.m_252986_(pose, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_5752_();
    }
}
