/*
 * Renders cat corpses by wrapping an OcelotModel, built from the context's ocelot layer, in
 * AnimalCorpseModel and passing it to the shared corpse renderer base. It then adds a mod overlay
 * texture over a fixed vanilla black-cat texture.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.valtetor.psychovillagers.entity.CatCorpseEntity;

import net.minecraft.client.model.OcelotModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CatCorpseRenderer extends AbstractAnimalCorpseRenderer<CatCorpseEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/cat/black.png");

    public CatCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        // This runs after super returns, so the base renderer already holds the model. The overlay
        // path uses the psycho_villagers namespace, unlike TEXTURE.
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/cat_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<CatCorpseEntity> buildModel(EntityRendererProvider.Context context) {
        OcelotModel<CatCorpseEntity> m = new OcelotModel<>(context.m_174023_(ModelLayers.f_171272_));
        return new AnimalCorpseModel<>(m);
    }

    @Override
    protected void m_7546_(CatCorpseEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(0.8F, 0.8F, 0.8F);
    }

    @Override
    public ResourceLocation m_5478_(CatCorpseEntity entity) {
        // Every cat corpse uses this one texture, whatever the entity's state.
        return TEXTURE;
    }
}
