// Stand-in for Minecraft 1.20.1: LivingEntityRenderer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Renders a living entity the way the game orders it: RenderLivingEvent.Pre (cancel skips
 * everything), rotations, scale, model animation, the model with the entity's texture, each
 * layer, the name tag, RenderLivingEvent.Post. There is no walk animation (limb swing 0).
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    /** Host side: the layers, in drawing order. */
    public List<RenderLayer<T, M>> layers() {
        return java.util.Collections.unmodifiableList(f_115291_);
    }

    /** getModel */
    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight))) {
            return;
        }
        poseStack.m_85836_();
        f_115290_.f_102610_ = entity.m_6162_();
        float bodyRot = entity.f_20883_;
        float netHeadYaw = entity.f_20885_ - bodyRot;
        float headPitch = entity.m_146909_();
        float bob = entity.f_19797_ + partialTick;
        m_7523_(entity, poseStack, bob, bodyRot, partialTick);
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_85837_(0.0D, -1.501F, 0.0D);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, bob, netHeadYaw, headPitch);
        RenderType renderType = RenderType.m_110458_(m_5478_(entity));
        f_115290_.m_7695_(poseStack, buffer.m_6299_(renderType), packedLight, m_115338_(entity, 0.0F),
                1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : List.copyOf(f_115291_)) {
            layer.m_6494_(poseStack, buffer, packedLight, entity, 0.0F, 0.0F, partialTick, bob, netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }

    /**
     * setupRotations: faces the body's yaw; a dying entity tips over sideways (up to 90 degrees
     * over its first 20 death ticks).
     */
    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        if (!entity.m_217003_(Pose.SLEEPING)) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
        }
        if (entity.f_20919_ > 0) {
            float progress = (entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F;
            progress = Math.min(1.0F, (float) Math.sqrt(Math.max(0.0F, progress)));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(progress * 90.0F));
        }
    }

    /** scale */
    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }

    /**
     * getOverlayCoords: the white flash progress and the red tint, shown while dying (the
     * stand-in entity keeps no hurt animation time).
     */
    public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlayProgress),
                OverlayTexture.m_118096_(entity.f_20919_ > 0));
    }
}
