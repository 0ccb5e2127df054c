// Stand-in for Minecraft 1.20.1: RabbitModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class RabbitModel<T extends net.minecraft.world.entity.animal.Rabbit> extends EntityModel<T> {
    private final ModelPart head, rightEar, leftEar, nose;
    private final List<ModelPart> parts;

    public RabbitModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.rightEar = root.m_171324_("right_ear");
        this.leftEar = root.m_171324_("left_ear");
        this.nose = root.m_171324_("nose");
        this.parts = List.of(root.m_171324_("left_hind_foot"), root.m_171324_("right_hind_foot"),
                root.m_171324_("left_haunch"), root.m_171324_("right_haunch"), root.m_171324_("body"),
                root.m_171324_("left_front_leg"), root.m_171324_("right_front_leg"), head, rightEar, leftEar,
                root.m_171324_("tail"), nose);
    }

    /** renderToBuffer: every part, at 0.6 size when young. */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // Only a young rabbit is shrunk here, so adults draw unscaled; Minecraft draws adults at
        // 0.6 size and young ones smaller still.
        if (f_102610_) {
            poseStack.m_85841_(0.6F, 0.6F, 0.6F);
        }
        for (ModelPart part : parts) {
            part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // There is no hop: the feet and haunches never move here, whereas Minecraft bends them
        // through each jump.
        float yaw = netHeadYaw * ((float) Math.PI / 180F);
        float pitch = headPitch * ((float) Math.PI / 180F);
        for (ModelPart part : List.of(head, rightEar, leftEar, nose)) {
            part.f_104204_ = yaw;
            part.f_104203_ = pitch;
        }
    }
}
