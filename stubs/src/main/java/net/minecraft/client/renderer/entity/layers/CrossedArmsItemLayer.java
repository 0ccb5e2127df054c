// Stand-in for Minecraft 1.20.1: CrossedArmsItemLayer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** The item a villager holds in its crossed arms; the stand-in has no item models, so it records the item it draws in the buffer source. */
public class CrossedArmsItemLayer<T extends net.minecraft.world.entity.LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> extends RenderLayer<T, M> {
    public CrossedArmsItemLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        ItemStack stack = entity.m_6844_(EquipmentSlot.MAINHAND);
        if (!stack.m_41619_() && buffer instanceof MultiBufferSource.BufferSource source) {
            source.drawItem(stack.toString());
        }
    }
}
