package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link RenderLayer} that draws {@code headless_villager_overlay.png} on top of a {@link VillagerCorpseEntity}.
 * <p>
 * The layer uses the same {@link VillagerCorpseModel} so the overlay follows the
 * entity's geometry.
 * <p>
 * Registered from {@link VillagerCorpseRenderer}'s constructor via
 * {@code this.m_115326_(new VillagerCorpseOverlayLayer(this))}.
 */
public class VillagerCorpseOverlayLayer extends RenderLayer<VillagerCorpseEntity, VillagerCorpseModel> {

    private static final ResourceLocation HEADLESS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/headless_villager_overlay.png");

    /**
     * The parent must render with a villager corpse model, because the overlay redraws that model.
     */
    public VillagerCorpseOverlayLayer(RenderLayerParent<VillagerCorpseEntity, VillagerCorpseModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight,
                        @NotNull VillagerCorpseEntity entity, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // A translucent render type lets partly transparent overlay pixels blend over the base
        // texture.
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(HEADLESS_TEXTURE));
        // Redraws the parent model's current geometry with the overlay texture and untinted
        // colour.
        this.m_117386_().m_7695_(poseStack, vc, packedLight,
                LivingEntityRenderer.m_115338_(entity, 0f), 1f, 1f, 1f, 1f);
    }
}
