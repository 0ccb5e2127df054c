/*
 * Draws a beacon-style beam from each purge objective block through BeaconRenderer's beam routine.
 * The beam uses one fixed color and starts at the block, and its height is recomputed each frame
 * from the level and the block's position.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.valtetor.psychovillagers.block.PurgeObjectiveBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class PurgeObjectiveBeamRenderer implements BlockEntityRenderer<PurgeObjectiveBlockEntity> {
    /**
     * Three color components in the 0–1 range, passed unchanged to the beam call, so every
     * objective block gets the same color.
     */
    private static final float[] BEAM_COLOR = {0.42f, 0.27f, 0.14f};

    /**
     * Takes nothing from the context; the renderer keeps no state between calls.
     */
    public PurgeObjectiveBeamRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(PurgeObjectiveBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = blockEntity.m_58904_();
        // A block entity that has no level has nothing to measure the beam against, so nothing is
        // drawn.
        if (level == null) return;

        BlockPos pos = blockEntity.m_58899_();
        // A level-wide value minus the block's coordinate from m_123342_, so the beam gets shorter
        // the higher the block sits.
        int height = level.m_151558_() - pos.m_123342_();

        // Spans 0 to height relative to the block and passes the level's game time along with
        // partialTick.
        BeaconRenderer.m_112184_(
            poseStack, buffer, BeaconRenderer.f_112102_,
            partialTick, 1.0f, level.m_46467_(),
            0, height, BEAM_COLOR, 0.2f, 0.25f
        );
    }

    @Override
    public boolean m_5932_(PurgeObjectiveBlockEntity blockEntity) {
        return true;
    }

    public int m_142163_() {
        return 256;
    }
}
