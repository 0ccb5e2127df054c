/*
 * Draws a wanderer overlay texture on top of a villager's model. It only does so for villagers
 * that WandererEventHandler reports as wanderers, and only when neither the purge configuration
 * nor mimic-undercover status hides it. The three checks run in that order, and any one of them
 * ends the call before a buffer is requested.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.server.WandererEventHandler;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the wanderer overlay on villagers marked as Wanderers.
 */
public class VillagerWandererLayer extends RenderLayer<Villager, VillagerModel<Villager>> {

    /**
     * One texture shared by every wanderer.
     */
    private static final ResourceLocation WANDERER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/wanderer_overlay.png");

    public VillagerWandererLayer(RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        super(parent);
    }

    /**
     * Example: a wanderer with PurgeConfig.enabled true and wandererSpawnLimitMax 3 gets no
     * overlay. With the limit at -1, or with purge off, the undercover check decides. The static
     * config is read on every call, so changes show on the next frame.
     */
    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight,
                        @NotNull Villager villager, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        if (!WandererEventHandler.isWanderer(villager)) return;

        // Hide the overlay when purge mode is on and the wanderer spawn limit is not -1.
        if (PurgeConfig.enabled && PurgeConfig.wandererSpawnLimitMax != -1) return;

        // Undercover mimics don't show the overlay.
        if (PsychoDataUtil.isMimicUndercover(villager)) return;

        // Only reached after all three checks pass, so no buffer is fetched for hidden villagers.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(WANDERER_TEXTURE));
        // Draws the parent renderer's villager model again with the overlay texture, so the
        // overlay follows the same geometry.
        this.m_117386_().m_7695_(poseStack, consumer, packedLight,
                LivingEntityRenderer.m_115338_(villager, 0f), 1f, 1f, 1f, 1f);
    }
}
