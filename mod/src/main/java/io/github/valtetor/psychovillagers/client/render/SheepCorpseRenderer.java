/*
 * Renders a sheep corpse as the vanilla sheep model wrapped in AnimalCorpseModel with the plain
 * sheep texture. A separate wool layer and this mod's corpse overlay are added on top.
 */
package io.github.valtetor.psychovillagers.client.render;

import io.github.valtetor.psychovillagers.entity.SheepCorpseEntity;

import net.minecraft.client.model.SheepModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Sheep;

/**
 * Renderer for {@link SheepCorpseEntity}.
 * <ul>
 *   <li>Model wrapped in {@link AnimalCorpseModel}.</li>
 *   <li>Wool drawn by {@link SheepCorpseWoolLayer}.</li>
 *   <li>Corpse overlay on the body.</li>
 * </ul>
 */
public class SheepCorpseRenderer extends AbstractAnimalCorpseRenderer<SheepCorpseEntity> {

    /**
     * The same texture is used for every sheep corpse; no per-entity lookup is done.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/sheep/sheep.png");

    /**
     * Layers are registered in order: the wool layer first, then the overlay through
     * addCorpseOverlay. The model set from context.m_174027_() lets the wool layer bake its own
     * fur model.
     */
    public SheepCorpseRenderer(EntityRendererProvider.Context context) {
        // super() needs the finished model, so buildModel is static and runs before the instance
        // exists.
        super(context, buildModel(context));
        // We render the wool layer ourselves.
        this.m_115326_(new SheepCorpseWoolLayer<>(this, context.m_174027_()));
        addCorpseOverlay(ResourceLocation.fromNamespaceAndPath("psycho_villagers",
                "textures/sheep_corpse_overlay.png"));
    }

    /**
     * Unlike the rabbit builder, this leaves the model's f_102610_ field as baked.
     */
    private static AnimalCorpseModel<SheepCorpseEntity> buildModel(EntityRendererProvider.Context context) {
        SheepModel<Sheep> sheepModel = new SheepModel<>(context.m_174023_(ModelLayers.f_171177_));
        return new AnimalCorpseModel<>(sheepModel);
    }

    @Override
    public ResourceLocation m_5478_(SheepCorpseEntity entity) {
        return TEXTURE;
    }
}
