/*
 * Render layer that draws a second texture over its parent's model, using the same pose stack and
 * light as the body so the overlay lines up with it. AbstractAnimalCorpseRenderer.addCorpseOverlay
 * adds it. It draws only for entities implementing IAnimalCorpse; any other entity keeps only its
 * base texture.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.common.IAnimalCorpse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

public class AnimalCorpseOverlayLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {

    private final ResourceLocation texture;

    public AnimalCorpseOverlayLayer(RenderLayerParent<T, M> renderer, ResourceLocation texture) {
        super(renderer);
        this.texture = texture;
    }

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, 
                                       @NotNull MultiBufferSource bufferSource, 
                                       int packedLight, 
                                       @NotNull T animal, 
                                       float limbSwing, 
                                       float limbSwingAmount, 
                                       float partialTicks, 
                                       float ageInTicks, 
                                       float netHeadYaw, 
                                       float headPitch) {
        // On any entity that is not an IAnimalCorpse, this layer adds nothing, even when attached
        // to a renderer shared with other entities.
        if (!(animal instanceof IAnimalCorpse)) return;
        // A separate buffer bound to this layer's own texture, so the overlay is a second draw of
        // the same geometry.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110473_(this.texture));

        // Redraws the parent's model with the value LivingEntityRenderer computes from the animal
        // and 0f. The four 1.0 colour factors leave the overlay texture untinted and fully opaque.
        this.m_117386_().m_7695_(poseStack, vertexConsumer, 
            packedLight, 
            LivingEntityRenderer.m_115338_(animal, 0f),
            1.0f, 1.0f, 1.0f, 1.0f);
    }
}
