/*
 * Renders a rabbit corpse as the vanilla rabbit model wrapped in AnimalCorpseModel. It uses one
 * fixed brown texture, and the constructor adds a corpse overlay texture from this mod on top.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.RabbitCorpseEntity;

import net.minecraft.client.model.RabbitModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;

/**
 * Renderer for {@link RabbitCorpseEntity}. Uses the standard brown rabbit texture.
 */
public class RabbitCorpseRenderer extends AbstractAnimalCorpseRenderer<RabbitCorpseEntity> {

    /**
     * Returned for every rabbit corpse; the renderer does no per-entity texture lookup.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/rabbit/brown.png");

    public RabbitCorpseRenderer(EntityRendererProvider.Context context) {
        // buildModel is static because the model must be passed to super() before any instance
        // method can be called.
        super(context, buildModel(context));
        // Unlike the base texture, the overlay lives in the psycho_villagers namespace.
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath("psycho_villagers",
                "textures/rabbit_corpse_overlay.png"));
    }

    /**
     * Bakes a fresh RabbitModel from the context's model layers and wraps it, so each renderer
     * owns its own model instance.
     */
    private static AnimalCorpseModel<RabbitCorpseEntity> buildModel(EntityRendererProvider.Context context) {
        RabbitModel<Rabbit> rabbitModel =
                new RabbitModel<>(context.m_174023_(ModelLayers.f_171174_));
        // Set to false before wrapping, so the wrapped model already has this value; the sheep
        // builder leaves the field as baked.
        rabbitModel.f_102610_ = false;
        return new AnimalCorpseModel<>(rabbitModel);
    }

    @Override
    public ResourceLocation m_5478_(RabbitCorpseEntity entity) {
        return TEXTURE;
    }
}
