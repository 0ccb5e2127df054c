/*
 * Hooks the head of CrossedArmsItemLayer.render and cancels the call, so none of this layer's
 * drawing runs for that entity in that frame. Any entity that is not a Villager returns at once
 * and renders as usual. For a Villager, the skip uses the same test as VillagerModelMixin:
 * f_20919_ above zero and the m_20148_() value present in PsychoDeathCache.
 */
package io.github.valtetor.psychovillagers.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.valtetor.psychovillagers.client.PsychoDeathCache;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering the held item of a villager that is dying and is listed
 * in the psycho death cache.
 */
@Mixin(CrossedArmsItemLayer.class)
public abstract class CrossedArmsItemLayerMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void psychoVillagers$hideHeldItemOnDecapitation(
            PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            LivingEntity entity, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo ci) {

        if (!(entity instanceof Villager)) return;
        Villager villagerEntity = (Villager) entity;

        // If f_20919_ is zero, the layer draws even for a cached villager. If the villager is not
        // cached, it draws even while f_20919_ is above zero.
        if (villagerEntity.f_20919_ > 0 && PsychoDeathCache.contains(villagerEntity.m_20148_())) {
            ci.cancel();
        }
    }
}
