// Stand-in for Minecraft 1.20.1: OcelotModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class OcelotModel<T extends net.minecraft.world.entity.Entity> extends AgeableListModel<T> {
    private final ModelPart head, body, tail1, tail2, leftHindLeg, rightHindLeg, leftFrontLeg, rightFrontLeg;

    public OcelotModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.tail1 = root.m_171324_("tail1");
        this.tail2 = root.m_171324_("tail2");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(body, leftHindLeg, rightHindLeg, leftFrontLeg, rightFrontLeg, tail1, tail2);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The tail parts are never moved and there is no sitting or sprinting pose, unlike
        // Minecraft's ocelot.
        lookAndWalk(head, netHeadYaw, headPitch, limbSwing, limbSwingAmount, leftHindLeg, rightHindLeg, rightFrontLeg, leftFrontLeg);
    }
}
