// Stand-in for Minecraft 1.20.1: ChickenModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class ChickenModel<T extends net.minecraft.world.entity.Entity> extends AgeableListModel<T> {
    private final ModelPart head, beak, redThing, body, rightLeg, leftLeg, rightWing, leftWing;

    public ChickenModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.beak = root.m_171324_("beak");
        this.redThing = root.m_171324_("red_thing");
        this.body = root.m_171324_("body");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.rightWing = root.m_171324_("right_wing");
        this.leftWing = root.m_171324_("left_wing");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(head, beak, redThing);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(body, rightLeg, leftLeg, rightWing, leftWing);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // ageInTicks is ignored, so the wings never move; Minecraft sets the wings' z rotation
        // from it to make them flap.
        lookAndWalk(head, netHeadYaw, headPitch, limbSwing, limbSwingAmount, rightLeg, leftLeg);
        beak.f_104203_ = redThing.f_104203_ = head.f_104203_;
        beak.f_104204_ = redThing.f_104204_ = head.f_104204_;
    }
}
