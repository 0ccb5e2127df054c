/*
 * Draws an extra face texture over the villager model each frame, choosing a terrifying face, a
 * scared face, the headless overlay or nothing. The choice starts from the psycho capability:
 * while the villager is chasing, a per-UUID expiry is stored in a static map, so the terrifying
 * face stays for 60 ticks after the chase ends. The global paranoia window then forces the
 * terrifying face, and the pv_kidnapped tag finally forces the scared one. The chosen texture is
 * drawn by re-rendering the parent model into that texture's buffer.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.client.ScaredVillagers;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;

public class VillagerCustomFaceLayer extends RenderLayer<Villager, VillagerModel<Villager>> {

    private static final ResourceLocation[] PSYCHO_FACE_TEXTURES = new ResourceLocation[]{
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_2.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_3.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_4.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_5.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_6.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_7.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_8.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_9.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_10.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_11.png"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/psycho_face_12.png")
    };
    private static final ResourceLocation SCARED_FACE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/scared_face.png");
    private static final ResourceLocation HEADLESS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/headless_villager_overlay.png");

    /** ~3 seconds — the terrifying face stays visible briefly after the chase ends. */
    private static final int TERRIFYING_LINGER_TICKS = 60;
    /**
     * Read and written only by the render method; an entry is removed once a non-chasing render
     * finds it expired.
     */
    private static final Map<UUID, Long> TERRIFYING_UNTIL = new HashMap<>();

    /** While the game time is before this, every villager shows the terrifying face. */
    public static long paranoiaUntilTime = -1;

    public VillagerCustomFaceLayer(RenderLayerParent<Villager, VillagerModel<Villager>> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight, @NotNull Villager villager, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        UUID uuid = villager.m_20148_();
        boolean showTerrifying = false;
        boolean showScared = false;

        long gameTime = villager.m_9236_().m_46467_();

        // Villagers without the capability skip both the linger and scared checks, so only
        // paranoia, kidnapping or the headless overlay can change how they look.
        LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO, null);
        if (capOptional.isPresent()) {
            IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);
            if (cap.isChasing()) {
                // Every chasing frame pushes the expiry forward: at game time 1000 it becomes
                // 1060, so the face lasts until 60 ticks after the last chasing frame.
                TERRIFYING_UNTIL.put(uuid, gameTime + TERRIFYING_LINGER_TICKS);
                showTerrifying = true;
            } else {
                // A missing entry reads as 0, and the <= check keeps the face through the expiry
                // tick itself.
                long until = TERRIFYING_UNTIL.getOrDefault(uuid, 0L);
                if (gameTime <= until) {
                    showTerrifying = true;
                } else {
                    TERRIFYING_UNTIL.remove(uuid);
                    // Needs both the config flag and the villager's m_20149_ value in
                    // ScaredVillagers.scaredVillagersUuid.
                    showScared = CommonConfig.RENDER_SCARED_FACE.get()
                            && ScaredVillagers.scaredVillagersUuid.contains(villager.m_20149_());
                }
            }
        }

        // Overrides whatever the capability decided, including for villagers without it; the
        // default of -1 stays off for any non-negative game time.
        if (paranoiaUntilTime > gameTime) {
            showTerrifying = true;
        }

        // Checked last so kidnapping wins over every other case and shows the scared face even
        // when the config flag is off.
        if (villager.getPersistentData().m_128471_("pv_kidnapped")) {
            showTerrifying = false;
            showScared = true;
        }

        VertexConsumer vertexConsumer = null;
        if (showTerrifying) {
            vertexConsumer = buffer.m_6299_(RenderType.m_110473_(psychoFaceTexture(villager)));
        } else if (showScared) {
            vertexConsumer = buffer.m_6299_(RenderType.m_110473_(SCARED_FACE_TEXTURE));
        }

        // The headless overlay is only a fallback, so a headless villager that gets a face draws
        // the face instead.
        if (vertexConsumer == null && villager instanceof HeadlessVillagerEntity) {
            vertexConsumer = buffer.m_6299_(RenderType.m_110473_(HEADLESS_TEXTURE));
        }

        // Redraws the parent model's geometry with this entity's light and overlay coordinates and
        // an untinted full-alpha colour.
        if (vertexConsumer != null) {
            this.m_117386_()
                    .m_7695_(poseStack, vertexConsumer, packedLight, LivingEntityRenderer.m_115338_(villager, 0.0f),
                            1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * A stored pv_psycho_face index wins; otherwise the index comes from the UUID, and any stored
     * value outside 0..11 falls back to 0.
     */
    private static ResourceLocation psychoFaceTexture(Villager villager) {
        int face;
        if (villager.getPersistentData().m_128441_("pv_psycho_face")) {
            face = villager.getPersistentData().m_128451_("pv_psycho_face");
        } else {
            long seed = villager.m_20148_().getMostSignificantBits() ^ villager.m_20148_().getLeastSignificantBits();
            // floorMod keeps negative seeds in range, e.g. -5 gives 7 rather than -5, so each
            // villager keeps the same face across frames.
            face = Math.floorMod(seed, PSYCHO_FACE_TEXTURES.length);
        }
        if (face < 0 || face >= PSYCHO_FACE_TEXTURES.length) {
            face = 0;
        }
        return PSYCHO_FACE_TEXTURES[face];
    }
}
