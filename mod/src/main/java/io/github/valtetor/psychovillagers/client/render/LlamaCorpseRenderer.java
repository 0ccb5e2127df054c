/*
 * Renders llama corpses with the vanilla llama model and its creamy texture, wrapped in
 * AnimalCorpseModel, plus this mod's llama overlay layer. The lying pose and the removed shadow
 * come from AbstractAnimalCorpseRenderer.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.LlamaCorpseEntity;

import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Llama;

public class LlamaCorpseRenderer extends AbstractAnimalCorpseRenderer<LlamaCorpseEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/llama/creamy.png");

    public LlamaCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath(
                "psycho_villagers",
                "textures/llama_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<LlamaCorpseEntity> buildModel(
            EntityRendererProvider.Context context) {
        // The model is typed to Llama rather than to the corpse entity and is built raw; the
        // suppressions silence the unchecked and raw-type warnings from passing it to
        // AnimalCorpseModel.
        @SuppressWarnings({"unchecked", "rawtypes"})
        LlamaModel<Llama> model =
                new LlamaModel(context.m_174023_(ModelLayers.f_171194_));
        return new AnimalCorpseModel<>(model);
    }

    @Override
    public ResourceLocation m_5478_(LlamaCorpseEntity entity) {
        // Fixed creamy texture, so every llama corpse looks the same; the overlay layer draws over
        // it.
        return TEXTURE;
    }
}
