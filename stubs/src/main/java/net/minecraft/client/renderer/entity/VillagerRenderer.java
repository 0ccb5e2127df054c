// Stand-in for Minecraft 1.20.1: VillagerRenderer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * The game's villager renderer (model: VillagerModel of the villager layer; layers: profession
 * clothes, crossed-arms item).
 */
public class VillagerRenderer extends MobRenderer<Villager, VillagerModel<Villager>> {
    private static final ResourceLocation VILLAGER_BASE_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");

    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new VillagerModel<>(context.m_174023_(ModelLayers.f_171210_)), 0.5F);
        m_115326_(new VillagerProfessionLayer<>(this, context.m_174026_(), "villager"));
        m_115326_(new CrossedArmsItemLayer<>(this));
    }

    /** getTextureLocation */
    @Override
    public ResourceLocation m_5478_(Villager entity) {
        return VILLAGER_BASE_SKIN;
    }

    /** scale: 15/16, halved for a baby (whose shadow is halved too). */
    @Override
    protected void m_7546_(Villager entity, PoseStack poseStack, float partialTick) {
        float scale = 0.9375F;
        if (entity.m_6162_()) {
            scale *= 0.5F;
            f_114477_ = 0.25F;
        } else {
            f_114477_ = 0.5F;
        }
        poseStack.m_85841_(scale, scale, scale);
    }
}
