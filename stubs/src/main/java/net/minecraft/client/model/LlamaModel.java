// Stand-in for Minecraft 1.20.1: LlamaModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class LlamaModel<T extends net.minecraft.world.entity.animal.horse.AbstractChestedHorse> extends EntityModel<T> {
    private final ModelPart head, body, rightChest, leftChest, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg;

    public LlamaModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightChest = root.m_171324_("right_chest");
        this.leftChest = root.m_171324_("left_chest");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        // Chests show only on a llama that carries one; the corpse stand-in draws none.
        this.rightChest.f_104207_ = false;
        this.leftChest.f_104207_ = false;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // The young flag is ignored, so a baby llama draws at full size; Minecraft shrinks a young
        // llama's head and body.
        for (ModelPart part : List.of(head, body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg, rightChest, leftChest)) {
            part.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        AgeableListModel.lookAndWalk(head, netHeadYaw, headPitch, limbSwing, limbSwingAmount,
                rightHindLeg, leftHindLeg, leftFrontLeg, rightFrontLeg);
    }
}
