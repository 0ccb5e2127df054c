/*
 * Renders cow corpses with the vanilla cow model and texture, wrapped in AnimalCorpseModel, plus
 * this mod's cow overlay layer. One model part is hidden when the model is built; the lying pose
 * and the removed shadow come from AbstractAnimalCorpseRenderer.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.CowCorpseEntity;

import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CowCorpseRenderer extends AbstractAnimalCorpseRenderer<CowCorpseEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/cow/cow.png");

    public CowCorpseRenderer(EntityRendererProvider.Context context) {
        super(context, buildModel(context));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath(
                "psycho_villagers",
                "textures/cow_corpse_overlay.png"));
    }

    private static AnimalCorpseModel<CowCorpseEntity> buildModel(
            EntityRendererProvider.Context context) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        CowModel<CowCorpseEntity> model = new CowModel(context.m_174023_(ModelLayers.f_171284_));
        
        // Sets the visible flag of this one part to false at build time. The model is built once
        // per renderer, so the part stays hidden for every cow corpse it draws.
        model.m_102450_().f_104207_ = false;
        
        return new AnimalCorpseModel<>(model);
    }

    @Override
    public ResourceLocation m_5478_(CowCorpseEntity entity) {
        // Vanilla cow texture for the body; the corpse overlay layer draws on top of it.
        return TEXTURE;
    }
}
