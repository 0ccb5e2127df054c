// Stand-in for Minecraft 1.20.1: AgeableListModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

/** A model drawn as head parts then body parts; a young one is drawn at half size. */
public abstract class AgeableListModel<E extends net.minecraft.world.entity.Entity> extends EntityModel<E> {
    /** headParts */
    protected abstract Iterable<ModelPart> m_5607_();

    /** bodyParts */
    protected abstract Iterable<ModelPart> m_5608_();

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        if (f_102610_) {
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
            poseStack.m_252880_(0.0F, 1.5F, 0.0F);
        }
        m_5607_().forEach(part -> part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha));
        m_5608_().forEach(part -> part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha));
        poseStack.m_85849_();
    }

    /** Head turn and a plain walk swing of the given legs. */
    static void lookAndWalk(ModelPart head, float netHeadYaw, float headPitch, float limbSwing, float limbSwingAmount,
                            ModelPart... legsInStep) {
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);
        for (int i = 0; i < legsInStep.length; i++) {
            float phase = i % 2 == 0 ? 0.0F : (float) Math.PI;
            legsInStep[i].f_104203_ = (float) Math.cos(limbSwing * 0.6662F + phase) * 1.4F * limbSwingAmount;
        }
    }
}
