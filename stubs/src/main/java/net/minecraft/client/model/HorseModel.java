// Stand-in for Minecraft 1.20.1: HorseModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class HorseModel<T extends net.minecraft.world.entity.animal.horse.AbstractHorse> extends AgeableListModel<T> {
    private final ModelPart body, headParts, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg, tail;

    public HorseModel(ModelPart root) {
        this.body = root.m_171324_("body");
        this.headParts = root.m_171324_("head_parts");
        this.headParts.m_171324_("head");
        this.headParts.m_171324_("mane");
        this.headParts.m_171324_("upper_mouth");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.tail = body.m_171324_("tail");
    }

    /** headParts */
    @Override
    public Iterable<ModelPart> m_5607_() {
        return List.of(headParts);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turns and the legs swing here; Minecraft also animates the tail.
        lookAndWalk(headParts, netHeadYaw, headPitch, limbSwing, limbSwingAmount, rightHindLeg, leftHindLeg, leftFrontLeg, rightFrontLeg);
    }
}
