/*
 * Renders a horse corpse by wrapping a horse model in AnimalCorpseModel and always returning the
 * same brown texture. The constructor builds the model before calling super, because the base
 * renderer takes it as an argument. It then registers the mod's corpse overlay texture.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.HorseCorpseEntity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

/**
 * Horse corpse drawn with the horse model in the single brown coat, whatever variant it was alive.
 */
public class HorseCorpseRenderer extends AbstractAnimalCorpseRenderer<HorseCorpseEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/horse/horse_brown.png");

    public HorseCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath(
                "psycho_villagers",
                "textures/horse_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<HorseCorpseEntity> buildModel(
            EntityRendererProvider.Context context) {
        // The model is typed for Horse rather than the corpse entity. That is harmless here
        // because AnimalCorpseModel never passes m_6973_ on, so the horse model never reads an
        // entity.
        @SuppressWarnings({"unchecked", "rawtypes"})
        HorseModel<Horse> model =
                new HorseModel(context.m_174023_(ModelLayers.f_171186_));
        
        // Each part that m_5607_ returns gets f_104207_ set to false before the model is wrapped,
        // so every later draw sees those parts with that flag off.
        model.m_5607_().forEach(part -> part.f_104207_ = false);
        
        return new AnimalCorpseModel<>(model);
    }

    @Override
    public ResourceLocation m_5478_(HorseCorpseEntity entity) {
        // The entity is ignored, so every horse corpse shares this one texture.
        return TEXTURE;
    }
}
