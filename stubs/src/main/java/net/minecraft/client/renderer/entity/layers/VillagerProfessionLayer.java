// Stand-in for Minecraft 1.20.1: VillagerProfessionLayer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.StandInResourceManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerData;

/** Draws the villager's biome clothes, then its profession clothes and level badge (none for no profession). */
public class VillagerProfessionLayer<T extends net.minecraft.world.entity.LivingEntity & net.minecraft.world.entity.npc.VillagerDataHolder, M extends net.minecraft.client.model.EntityModel<T>> extends RenderLayer<T, M> {
    private static final String[] LEVEL_NAMES = {"stone", "iron", "gold", "emerald", "diamond"};

    private final String path;

    /**
     * The resource manager is ignored here; the game's layer reads hat metadata from the clothing
     * textures through it to decide whether the hat is drawn.
     */
    public VillagerProfessionLayer(RenderLayerParent<T, M> renderer, StandInResourceManager resourceManager, String path) {
        super(renderer);
        this.path = path;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        VillagerData data = entity.m_7141_();
        draw(poseStack, buffer, packedLight, entity, "type", data.m_35560_().toString());
        String profession = data.m_35571_().toString();
        // Unlike the game, an invisible villager is still drawn, and a nitwit still gets a level
        // badge, which the game leaves off.
        if (!profession.equals("none") && !entity.m_6162_()) {
            draw(poseStack, buffer, packedLight, entity, "profession", profession);
            int level = Math.max(1, Math.min(LEVEL_NAMES.length, data.m_35576_()));
            draw(poseStack, buffer, packedLight, entity, "profession_level", LEVEL_NAMES[level - 1]);
        }
    }

    private void draw(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, String folder, String name) {
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/entity/" + path + "/" + folder + "/" + name + ".png");
        m_117386_().m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(texture)), packedLight,
                LivingEntityRenderer.m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
