/*
 * Renders pig corpses with the vanilla pig model and texture, wrapped in AnimalCorpseModel, plus
 * this mod's pig overlay layer. The lying pose and the removed shadow come from
 * AbstractAnimalCorpseRenderer.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.PigCorpseEntity;

import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class PigCorpseRenderer extends AbstractAnimalCorpseRenderer<PigCorpseEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/pig/pig.png");

    public PigCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath(
                "psycho_villagers",
                "textures/pig_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<PigCorpseEntity> buildModel(
            EntityRendererProvider.Context context) {
        // The model is constructed raw and assigned to a corpse-typed variable; the suppressions
        // silence the resulting unchecked and raw-type warnings.
        @SuppressWarnings({"unchecked", "rawtypes"})
        PigModel<PigCorpseEntity> model = new PigModel(context.m_174023_(ModelLayers.f_171205_));
        return new AnimalCorpseModel<>(model);
    }

    @Override
    public ResourceLocation m_5478_(PigCorpseEntity entity) {
        // Vanilla pig texture for the body; the corpse overlay layer draws on top of it.
        return TEXTURE;
    }
}
