/*
 * Draws every entry of `BloodManager.clientBloodMap` as a flat textured quad lying on the block
 * below its position, in the after-entities render stage. Each quad gets a quarter-turn rotation
 * derived from its position and darkens and turns more transparent with age. The quads are then
 * flushed with polygon offset so they are not hidden by the surface they lie on.
 */
package io.github.valtetor.psychovillagers.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.server.BloodManager;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class BloodRenderer {

    private static final ResourceLocation BLOOD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/effects/blood_splatter.png");

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages; drawing in only one of them keeps each splatter from
        // being drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (BloodManager.clientBloodMap.isEmpty()) return;
        if (!CommonConfig.TILE_BLOOD.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110473_(BLOOD_TEXTURE));

        poseStack.m_85836_();
        // Shifting by the negative camera position lets the loop below use plain world
        // coordinates; the matching pop comes after the loop.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();
        long gameTime = mc.f_91073_.m_46467_();

        for (Map.Entry<BlockPos, Long> entry : BloodManager.clientBloodMap.entrySet()) {
            BlockPos pos = entry.getKey();
            long creationTime = entry.getValue();

            // The map key is the position above the surface, so the block below supplies the
            // height.
            BlockPos supportPos = pos.m_7495_();
            BlockState supportState = mc.f_91073_.m_8055_(supportPos);

            // Top of the supporting block's shape, so the splatter lies on slabs etc.
            float surfaceY = (float) supportState.m_60808_(mc.f_91073_, supportPos).m_83297_(Direction.Axis.Y);
            float centerX = pos.m_123341_() + 0.5f;
            // For a key at y = 64 on a full block, y = 63 + 1 + 0.005 = 64.005; on a half-height
            // shape it is 63.505. The small lift keeps the quad off the surface.
            float y = supportPos.m_123342_() + surfaceY + 0.005f;
            float centerZ = pos.m_123343_() + 0.5f;

            // Position-derived rotation in 90 degree steps so each splatter looks different but stable
            long seed = (pos.m_123341_() * 3121L) ^ (pos.m_123343_() * 11L) ^ pos.m_123342_();
            float angle = (float) ((seed % 4) * (Math.PI / 2.0));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            // Blood darkens and fades over time
            long age = Math.max(0, gameTime - creationTime);
            // Fading is linear over 48000 ticks, then holds. At age 24000 the factor is 0.5, so r,
            // g and b are 190 and a is 205; from 48000 on they stay at 125 and 155.
            float ageFactor = Math.min(1.0f, age / 48000f);
            int r = (int) (255 - 130 * ageFactor);
            int g = (int) (255 - 130 * ageFactor);
            int b = (int) (255 - 130 * ageFactor);
            int a = (int) (255 - 100 * ageFactor);

            // Light is sampled at the splatter's own position, not inside the block below.
            int light = LevelRenderer.m_109541_(mc.f_91073_, pos);

            // Each row is an x and z offset from the centre, then the u and v texture coordinates,
            // giving a unit square.
            float[][] corners = {
                {-0.5f, -0.5f, 0f, 0f},
                {-0.5f, 0.5f, 0f, 1f},
                {0.5f, 0.5f, 1f, 1f},
                {0.5f, -0.5f, 1f, 0f}
            };

            for (float[] corner : corners) {
                // Rotates the corner about the vertical axis by the position-derived angle.
                float rx = corner[0] * cos - corner[1] * sin;
                float rz = corner[0] * sin + corner[1] * cos;

                // The normal points straight up, since the quad is horizontal.
                builder.m_252986_(matrix, centerX + rx, y, centerZ + rz)
                        .m_6122_(r, g, b, a)
                        .m_7421_(corner[2], corner[3])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light)
                        .m_252939_(normalMatrix, 0, 1, 0)
                        .m_5752_();
            }
        }

        poseStack.m_85849_();

        // Polygon offset is active only while this render type is flushed, pulling the quads
        // toward the camera so the surface beneath does not cover them, and is reset afterwards.
        RenderSystem.enablePolygonOffset();
        RenderSystem.polygonOffset(-1.0f, -1.0f);
        bufferSource.m_109912_(RenderType.m_110473_(BLOOD_TEXTURE));
        RenderSystem.polygonOffset(0.0f, 0.0f);
        RenderSystem.disablePolygonOffset();
    }
}
