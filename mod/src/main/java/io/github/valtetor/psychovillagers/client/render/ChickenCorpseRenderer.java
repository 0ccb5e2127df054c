/*
 * Renders chicken corpses with the vanilla chicken model and texture wrapped in AnimalCorpseModel,
 * plus this mod's chicken overlay texture as a layer on top. The lying pose and the removed shadow
 * come from AbstractAnimalCorpseRenderer.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.ChickenCorpseEntity;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ChickenCorpseRenderer extends AbstractAnimalCorpseRenderer<ChickenCorpseEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/chicken.png");

    public ChickenCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath(
                "psycho_villagers",
                "textures/chicken_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<ChickenCorpseEntity> buildModel(
            EntityRendererProvider.Context context) {
        // The model is constructed raw and assigned to a corpse-typed variable; the suppressions
        // silence the resulting unchecked and raw-type warnings.
        @SuppressWarnings({"unchecked", "rawtypes"})
        ChickenModel<ChickenCorpseEntity> model =
            new ChickenModel(context.m_174023_(ModelLayers.f_171277_));
        return new AnimalCorpseModel<>(model);
    }

    @Override
    public ResourceLocation m_5478_(ChickenCorpseEntity entity) {
        // Base body texture only; the overlay layer added in the constructor draws the corpse
        // texture over it.
        return TEXTURE;
    }
}
