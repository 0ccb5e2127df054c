// Stand-in for Minecraft 1.20.1: HumanoidModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class HumanoidModel<T extends net.minecraft.world.entity.LivingEntity> extends AgeableListModel<T> {
    /** head */
    public final ModelPart f_102808_;
    private final ModelPart hat, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.hat = root.m_171324_("hat");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_102808_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Arms get the legs' 1.4 swing, with the right arm in step with the right leg; in
        // Minecraft each arm swings opposite its own-side leg, at a smaller amplitude.
        lookAndWalk(f_102808_, netHeadYaw, headPitch, limbSwing, limbSwingAmount, rightLeg, leftLeg, rightArm, leftArm);
        hat.f_104203_ = f_102808_.f_104203_;
        hat.f_104204_ = f_102808_.f_104204_;
    }
}
