/*
 * Draws the vanilla sheep fur texture over corpse entities using a fur model of its own, baked
 * once when the layer is built. The layer is generic over entity and model types so any renderer
 * can add it, but it only draws for entities that implement IAnimalCorpse. Unlike the villager
 * layers, it draws furModel rather than the parent renderer's model, and this class passes that
 * model no pose data, so it is drawn as baked.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.common.IAnimalCorpse;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the sheep's wool layer for animal corpses.
 * <p>
 * The fur is always shown for any {@link IAnimalCorpse}.
 */
public class SheepCorpseWoolLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {

    private static final ResourceLocation SHEEP_FUR_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/sheep/sheep_fur.png");

    /**
     * Owned by this layer and separate from the parent's model; built once and kept for the
     * layer's lifetime.
     */
    private final SheepFurModel<Sheep> furModel;

    public SheepCorpseWoolLayer(RenderLayerParent<T, M> renderer, EntityModelSet modelSet) {
        super(renderer);
        // Baked here from the model set passed in by the renderer, so no model work happens per
        // frame.
        this.furModel = new SheepFurModel<>(modelSet.m_171103_(ModelLayers.f_171178_));
        // Render as the adult model
        this.furModel.f_102610_ = false;
    }

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight,
                        @NotNull T animal, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Entities of type T that are not corpses are skipped, so adding this layer to another
        // renderer draws nothing for them.
        if (!(animal instanceof IAnimalCorpse)) return;

        // Uses a different RenderType factory, m_110458_, from the m_110473_ used by the villager
        // overlay layers.
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110458_(SHEEP_FUR_TEXTURE));
        furModel.m_7695_(poseStack, vc, packedLight,
                LivingEntityRenderer.m_115338_(animal, 0f), 1f, 1f, 1f, 1f);
    }
}
