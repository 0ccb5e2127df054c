package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;

import java.util.Random;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;

import org.jetbrains.annotations.NotNull;

/**
 * Villager corpse renderer: no shadow, vanilla profession clothing, the headless overlay, and a
 * flat pose with a stable random yaw.
 */
public class VillagerCorpseRenderer extends LivingEntityRenderer<VillagerCorpseEntity, VillagerCorpseModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/villager/villager.png");

    public VillagerCorpseRenderer(EntityRendererProvider.Context context) {
        // Shadow size 0 — no shadow for the corpse.
        super(context, new VillagerCorpseModel(context.m_174023_(ModelLayers.f_171210_)), 0f);

        // Vanilla profession layer, so corpses keep their profession look.
        this.m_115326_((RenderLayer) new VillagerProfessionLayer(this, context.m_174026_(), "villager"));
        // Added after the profession layer, so the headless overlay draws over the clothing.
        this.m_115326_(new VillagerCorpseOverlayLayer(this));
    }

    /**
     * Gets the entity's texture.
     *
     * @param entity The entity for which to get the texture.
     * @return The entity's texture resource location.
     */
    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull VillagerCorpseEntity entity) {
        return TEXTURE;
    }

    /**
     * Scales the entity's pose stack, halving the scale for babies.
     *
     * @param entity The entity for which to scale.
     * @param poseStack The pose stack to scale.
     * @param partialTick The partial tick value for interpolation.
     */
    @Override
    protected void m_7546_(VillagerCorpseEntity entity, PoseStack poseStack, float partialTick) {
        // 15/16 matches the vanilla villager scale; a baby becomes 15/32, about 0.469.
        float scale = 15.0F / 16.0F;

        if (entity.m_6162_()) {
            scale *= 0.5F;  // Halve the scale for baby villagers
        }

        poseStack.m_85841_(scale, scale, scale);  // Apply the scale to the pose stack
    }

    /**
     * Sets up the rotation of the entity before rendering.
     *
     * @param entity The entity being rotated.
     * @param poseStack The pose stack to rotate.
     * @param ageInTicks The age of the entity in ticks.
     * @param yBodyRot The yaw rotation of the entity's body.
     * @param partialTick The partial tick value for interpolation.
     */
    @Override
    protected void m_7523_(VillagerCorpseEntity entity, PoseStack poseStack, float ageInTicks, float yBodyRot, float partialTick) {
        // Normal living rotation comes first, and the lying rotations below build on top of it.
        super.m_7523_(entity, poseStack, ageInTicks, yBodyRot, partialTick);

        // Lay the corpse flat with a yaw seeded by the entity id
        if (entity.m_217003_(Pose.USING_TONGUE)) {
            // Seeded by the entity id, so the yaw stays steady from frame to frame but may differ
            // between sessions when the id changes.
            int seed = entity.m_19879_();
            Random rand = new Random(seed);
            float randomYaw = rand.nextFloat() * 360f;

            poseStack.m_252781_(Axis.f_252436_.m_252977_(randomYaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
        }
    }
}
