// Stand-in for Minecraft 1.20.1: QuadrupedModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class QuadrupedModel<T extends net.minecraft.world.entity.Entity> extends AgeableListModel<T> {
    protected final ModelPart f_103492_;
    protected final ModelPart f_103493_;
    protected final ModelPart f_170852_;
    protected final ModelPart f_170853_;
    protected final ModelPart f_170854_;
    protected final ModelPart f_170855_;

    /**
     * The real constructor also takes the head and body scales and offsets for drawing young
     * animals; this stub takes only the root.
     */
    protected QuadrupedModel(ModelPart root) {
        this.f_103492_ = root.m_171324_("head");
        this.f_103493_ = root.m_171324_("body");
        this.f_170852_ = root.m_171324_("right_hind_leg");
        this.f_170853_ = root.m_171324_("left_hind_leg");
        this.f_170854_ = root.m_171324_("right_front_leg");
        this.f_170855_ = root.m_171324_("left_front_leg");
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_103492_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_103493_, f_170852_, f_170853_, f_170854_, f_170855_);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        lookAndWalk(f_103492_, netHeadYaw, headPitch, limbSwing, limbSwingAmount, f_170852_, f_170853_, f_170855_, f_170854_);
    }
}
