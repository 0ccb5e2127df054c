/*
 * Adds a second textured pass to a player corpse. The layer takes a buffer for the overlay texture
 * and has the parent renderer's player model draw itself into it, with the same pose stack and
 * light the body got. It holds no state of its own beyond the texture location.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Draws {@code player_corpse_overlay.png} over a {@link PlayerCorpseEntity}, with the parent's
 * player model, so the overlay follows the body.
 */
public class PlayerCorpseOverlayLayer extends RenderLayer<PlayerCorpseEntity, PlayerModel<PlayerCorpseEntity>> {

    /**
     * Resolved under the mod's own namespace, not the vanilla one.
     */
    private static final ResourceLocation OVERLAY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/player_corpse_overlay.png");

    /**
     * The parent is where the model comes from when the layer draws, so the overlay only lines up
     * if it is the corpse's own renderer.
     */
    public PlayerCorpseOverlayLayer(RenderLayerParent<PlayerCorpseEntity, PlayerModel<PlayerCorpseEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight,
                        @NotNull PlayerCorpseEntity entity, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // The overlay coordinates are worked out from the corpse entity, with 0 passed as the
        // second argument.
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(OVERLAY_TEXTURE));
        // Redraws the parent model's current pose with the overlay texture, untinted.
        this.m_117386_().m_7695_(poseStack, vc, packedLight,
                LivingEntityRenderer.m_115338_(entity, 0f), 1f, 1f, 1f, 1f);
    }
}
