/*
 * Base renderer for the animal corpse entities. Subclasses pass in an AnimalCorpseModel and call
 * addCorpseOverlay in their constructor to stack an extra texture layer over the body. In the
 * USING_TONGUE pose, the rotation step is replaced so the body faces its yaw and lies on its side;
 * in any other pose, the normal living-entity rotations apply.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

public abstract class AbstractAnimalCorpseRenderer<T extends LivingEntity>
        extends LivingEntityRenderer<T, AnimalCorpseModel<T>> {

    protected AbstractAnimalCorpseRenderer(EntityRendererProvider.Context context,
                                           AnimalCorpseModel<T> model) {
        super(context, model, 0f);
        this.f_114477_ = 0f; // no shadow
    }

    /**
     * Adds a layer that draws the given overlay texture on top of the model.
     */
    protected void addCorpseOverlay(ResourceLocation overlayTexture) {
        this.m_115326_(new AnimalCorpseOverlayLayer<>(this, overlayTexture));
    }

    @Override
    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks,
                           float yRot, float partialTicks) {
        if (entity.m_217003_(Pose.USING_TONGUE)) {
            // Corpse pose: face yRot and lay the body down on its side
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yRot));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0f));
            poseStack.m_252880_(0f, 0.25f, 0f);
        } else {
            super.m_7523_(entity, poseStack, ageInTicks, yRot, partialTicks);
        }
    }
}
