// Stand-in for Minecraft 1.20.1: VillagerModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class VillagerModel<T extends net.minecraft.world.entity.Entity> extends HierarchicalModel<T> {
    /** root, head, hat, hatRim, rightLeg, leftLeg, nose (the names the game's fields carry). */
    private final ModelPart f_171047_;
    private final ModelPart f_104036_;
    private final ModelPart f_104037_;
    private final ModelPart f_104038_;
    private final ModelPart f_171048_;
    private final ModelPart f_171049_;
    private final ModelPart f_104039_;

    public VillagerModel(ModelPart root) {
        this.f_171047_ = root;
        this.f_104036_ = root.m_171324_("head");
        this.f_104037_ = f_104036_.m_171324_("hat");
        this.f_104038_ = f_104037_.m_171324_("hat_rim");
        this.f_104039_ = f_104036_.m_171324_("nose");
        root.m_171324_("body").m_171324_("jacket");
        root.m_171324_("arms");
        this.f_171048_ = root.m_171324_("right_leg");
        this.f_171049_ = root.m_171324_("left_leg");
    }

    @Override
    public ModelPart m_142109_() {
        return f_171047_;
    }

    /** getHead */
    public ModelPart m_5585_() {
        return f_104036_;
    }

    /** hatVisible */
    public void m_7491_(boolean visible) {
        f_104036_.f_104207_ = visible;
        f_104037_.f_104207_ = visible;
        f_104038_.f_104207_ = visible;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Unlike the game's model, which also tilts and shakes the head of an unhappy villager,
        // this stub sets only head yaw, head pitch and leg swing.
        f_104036_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_104036_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_171048_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F;
        f_171049_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.4F * limbSwingAmount * 0.5F;
    }
}
