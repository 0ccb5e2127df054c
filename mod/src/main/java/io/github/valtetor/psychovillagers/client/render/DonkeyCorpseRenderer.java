/*
 * Renders donkey corpses with the vanilla horse model and the donkey texture, wrapped in
 * AnimalCorpseModel, plus this mod's donkey overlay layer. A group of model parts is hidden once
 * when the model is built; the pose and shadow handling come from AbstractAnimalCorpseRenderer.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.DonkeyCorpseEntity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

public class DonkeyCorpseRenderer extends AbstractAnimalCorpseRenderer<DonkeyCorpseEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/horse/donkey.png");

    public DonkeyCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath(
                "psycho_villagers",
                "textures/donkey_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<DonkeyCorpseEntity> buildModel(
            EntityRendererProvider.Context context) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        HorseModel<Horse> model =
                new HorseModel(context.m_174023_(ModelLayers.f_171132_));
        
        // Sets visible to false on each part in the list this call returns. This is done once per
        // renderer, so those parts never draw for any donkey corpse.
        model.m_5607_().forEach(part -> part.f_104207_ = false);
        
        return new AnimalCorpseModel<>(model);
    }

    @Override
    public ResourceLocation m_5478_(DonkeyCorpseEntity entity) {
        // Donkey texture on the horse model; the overlay layer adds the corpse texture over it.
        return TEXTURE;
    }
}
