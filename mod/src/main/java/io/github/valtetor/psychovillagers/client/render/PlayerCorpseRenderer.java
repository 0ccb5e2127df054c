package io.github.valtetor.psychovillagers.client.render;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class PlayerCorpseRenderer extends LivingEntityRenderer<PlayerCorpseEntity, PlayerModel<PlayerCorpseEntity>> {

    /**
     * Player model whose pose hook only turns the head, so a corpse never picks up the walking or
     * arm swing pose that the base player model would apply.
     */
    private static class SafePlayerModel extends PlayerModel<PlayerCorpseEntity> {
        public SafePlayerModel(ModelPart part, boolean slim) {
            super(part, slim);
        }

        @Override
        public void m_6973_(PlayerCorpseEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // Yaw and pitch arrive in degrees and the model part wants radians; for example, 90
            // degrees becomes about 1.571.
            this.f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
            this.f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        } }

    /**
     * Constructs a new instance of the PlayerCorpseRenderer class.
     *
     * @param context The rendering context to be used by the renderer.
     */
    public PlayerCorpseRenderer(EntityRendererProvider.Context context) {
        // Always uses the wide-arm layer (slim is false) whatever skin is chosen, with a shadow
        // radius of 0.5.
        super(context, new SafePlayerModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        m_115326_(new PlayerCorpseOverlayLayer(this));
    }

    /**
     * Retrieves the location of the texture to be used for rendering the
     * specified player corpse.
     *
     * @param entity The player corpse entity for which the texture location
     *               is being retrieved.
     * @return The {@link ResourceLocation} of the texture to use.
     */
    @Override
    @NotNull
    public ResourceLocation m_5478_(PlayerCorpseEntity entity) {
        // Attempt to find a player in the level with the same UUID as the corpse's owner
        // If not found, create a GameProfile with the owner's UUID and name
        Player owner = Minecraft.m_91087_().f_91074_.m_9236_().m_6907_().stream()
                .filter(e -> e.m_20148_().equals(entity.getOwnerUUID()))
                .findFirst()
                .orElse(null);

        // A player who is present in the client level supplies their own profile, which may carry
        // skin data; otherwise a bare profile is built from the stored owner id and name.
        GameProfile profile = owner == null
                ? new GameProfile(entity.getOwnerUUID(), entity.getOwnerName())
                : owner.m_36316_();

        // A profile with no id cannot be looked up for a skin, so the default skin is used.
        if (profile.getId() == null) {
            return DefaultPlayerSkin.m_118626_();
        }

        SkinManager manager = Minecraft.m_91087_().m_91109_();
        // Any failure in the skin lookup falls back to the default skin, so a corpse is still
        // drawn instead of the frame failing.
        try {
            return manager.m_240306_(profile);
        } catch (Exception e) {
            return DefaultPlayerSkin.m_118626_();
        }
    }

    /**
     * Sets the rotation of the specified entity before rendering.
     *
     * @param entity       The entity being rotated.
     * @param poseStack    The pose stack for the entity.
     * @param bob          The animation progress of the entity.
     * @param yBodyRot     The entity's body yaw rotation.
     * @param partialTick  The partial tick value for interpolation.
     */
    @Override
    protected void m_7523_(PlayerCorpseEntity entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick) {
        // Only a sleeping corpse is laid flat; any other pose keeps the normal living rotation.
        if (entity.m_217003_(Pose.SLEEPING)) {
            // Moves down by half the height so that the rotations below turn the body about its
            // middle instead of its feet.
            poseStack.m_85837_(0, -entity.m_20206_() / 2.0, 0);

            // Seeding from the UUID hash gives each corpse the same yaw every frame and on every
            // client, so it does not spin.
            int seed = entity.m_20148_().hashCode();
            Random rand = new Random(seed);
            float randomYaw = rand.nextFloat() * 360f;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(randomYaw));
            // Tips the body 90 degrees about X so that it lies on the ground.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));

            // Undoes the earlier half-height shift in the rotated frame and then nudges the body
            // 0.275 along Z.
            poseStack.m_85837_(0, entity.m_20206_() / 2.0, -0.275);
        } else {
            super.m_7523_(entity, poseStack, bob, yBodyRot, partialTick);
        }
    }

    /**
     * Renders the player corpse entity.
     *
     * @param entity         The player corpse entity being rendered.
     * @param entityYaw      The yaw rotation of the entity.
     * @param partialTicks   The partial tick time for interpolation.
     * @param poseStack      The pose stack used for rendering transformations.
     * @param buffer         The multi-buffer source for rendering.
     * @param packedLight    The packed light value for lighting calculations.
     */
    @Override
    public void m_7392_(PlayerCorpseEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
}
