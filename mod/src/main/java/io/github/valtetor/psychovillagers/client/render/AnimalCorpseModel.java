package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Draws a corpse with the vanilla model of its animal. The renderer lays it down; the model keeps
 * its rest pose.
 */
public class AnimalCorpseModel<T extends LivingEntity> extends EntityModel<T> {

    private final EntityModel<?> wrapped;

    public AnimalCorpseModel(EntityModel<?> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void m_6973_(@NotNull T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Not passed on: the vanilla models animate their own entity classes (a sheep model reads
        // a Sheep), and a corpse does not move.
    }

    @Override
    public void m_7695_(@NotNull PoseStack poseStack, @NotNull VertexConsumer buffer, int packedLight,
                        int packedOverlay, float red, float green, float blue, float alpha) {
        wrapped.m_7695_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
