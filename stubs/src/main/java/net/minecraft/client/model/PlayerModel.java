// Stand-in for Minecraft 1.20.1: PlayerModel, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** The humanoid model plus the outer skin layer (sleeves, pants, jacket); slim arms are 3 pixels wide. */
public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
    private final List<ModelPart> outerLayer;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.outerLayer = List.of(root.m_171324_("left_sleeve"), root.m_171324_("right_sleeve"),
                root.m_171324_("left_pants"), root.m_171324_("right_pants"), root.m_171324_("jacket"));
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        List<ModelPart> parts = new ArrayList<>();
        super.m_5608_().forEach(parts::add);
        parts.addAll(outerLayer);
        return parts;
    }

    @Override
    public String toString() {
        return slim ? "PlayerModel[slim]" : "PlayerModel[wide]";
    }
}
