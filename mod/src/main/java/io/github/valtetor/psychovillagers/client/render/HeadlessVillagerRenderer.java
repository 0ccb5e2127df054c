/*
 * Renders villagers, including HeadlessVillagerEntity, with one model part hidden and an extra
 * VillagerCustomFaceLayer. The overriding render entry forwards to render. That method turns the
 * part and a model flag off, skips hidden headless entities, draws through the parent renderer,
 * then turns both back on. The model object is shared by every villager this renderer draws. The
 * rotation override adds, in the USING_TONGUE pose, a yaw seeded by entity id and a 90° tilt, so
 * the body lies flat.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;

import java.util.Random;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.Villager;

import org.jetbrains.annotations.NotNull;

public class HeadlessVillagerRenderer extends VillagerRenderer {

    public HeadlessVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.m_115326_(new VillagerCustomFaceLayer(this));
    }

    public void render(@NotNull Villager villager,
                       float entityYaw, float partialTicks,
                       @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource bufferSource,
                       int packedLight) {
        ((VillagerModel<?>) this.m_7200_()).m_5585_().f_104207_ = false;
        ((VillagerModel<?>) this.m_7200_()).m_7491_(false);
        
        // Skip rendering while the headless entity is hidden
        if (villager instanceof HeadlessVillagerEntity headless && !headless.isVisible) {
            // This early return happens after the part and flag were switched off; they stay off
            // until a later call completes a draw.
            return;
        }
        
        // Calls super rather than this: the m_7392_ override forwards back into render, so going
        // through this would recurse without end.
        super.m_7392_(villager, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        
        ((VillagerModel<?>) this.m_7200_()).m_5585_().f_104207_ = true;
        ((VillagerModel<?>) this.m_7200_()).m_7491_(true);
        f_114477_ = 0f; // no shadow
    }

    protected void setupRotations(Villager entity,
                                  PoseStack poseStack,
                                  float bob, float yRot, float partialTicks) {
        // The normal rotations are applied first, and the lying rotations are stacked on top only
        // in the tongue pose.
        super.m_7523_(entity, poseStack, bob, yRot, partialTicks);

        // Lying pose: random yaw, stable per entity id, then lay flat
        if (entity.m_217003_(Pose.USING_TONGUE)) {
            // Seeding with the entity id makes the first nextFloat identical on every frame, so a
            // body keeps one heading instead of spinning. For example, every frame for id 42 gets
            // the same yaw in the range [0, 360).
            int seed = entity.m_19879_();
            Random rand = new Random(seed);

            // Get random yaw based on seed
            float randomYaw = rand.nextFloat() * 360.0f;

            poseStack.m_252781_(Axis.f_252436_.m_252977_(randomYaw));
            // Rotate 90° about the X axis to lay the body down
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Overrides
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void m_7392_(@NotNull Villager villager,
                         float entityYaw, float partialTicks,
                         @NotNull PoseStack poseStack,
                         @NotNull MultiBufferSource bufferSource,
                         int packedLight) {
        // The game's render call for this villager comes here and goes on to render(Villager).
        render(villager, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    protected void m_7523_(Villager entity,
                           PoseStack poseStack, float bob, float yRot, float partialTicks) {
        // Routes the rotation hook through setupRotations, which applies the parent rotations
        // before adding the lying pose.
        setupRotations(entity, poseStack, bob, yRot, partialTicks);
    }
}
