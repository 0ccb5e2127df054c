/*
 * Draws at most one extra texture over a villager's model each time the layer runs: a terrifying
 * face, a scared face, or the headless overlay. The choice comes from four sources: the villager's
 * VILLAGER_PSYCHO capability, a static per-UUID map that keeps the terrifying face for a while
 * after chasing stops, the ScaredVillagers set, and the static paranoiaUntilTime, which forces the
 * terrifying face on every villager. The terrifying face wins over the scared one. The headless
 * overlay appears only when neither face is chosen.
 */
package io.github.valtetor.psychovillagers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

    private static final ResourceLocation TERRIFYING_FACE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/terrifying_face.png");

    private static final ResourceLocation SCARED_FACE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/scared_face.png");

    private static final ResourceLocation HEADLESS_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/headless_villager_overlay.png");

    private static final int TERRIFYING_LINGER_TICKS = 60;
    /**
     * Shared by every instance of this layer. Maps a villager's UUID to the last game time at
     * which it still shows the terrifying face. An entry is written on each render while the
     * villager chases, and removed on the first non-chasing check after that time has passed.
     */
    private static final Map<UUID, Long> TERRIFYING_UNTIL = new HashMap<>();

    public VillagerCustomFaceLayer(RenderLayerParent<Villager, VillagerModel<Villager>> parent) {
        super(parent);
    }

    /**
     * Global game-time deadline. While it is greater than the current game time, every villager
     * this layer draws shows the terrifying face, whether or not it has the capability. The
     * initial -1 is below any non-negative game time, so by default it forces nothing.
     */
    public static long paranoiaUntilTime = -1;

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight,
                        @NotNull Villager villager, float limbSwing, float limbSwingAmount,
                        float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        UUID uuid = villager.m_20148_();
        boolean showTerrifying = false;
        boolean showScared = false;

        long gameTime = villager.m_9236_().m_46467_();

        LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO, null);
        if (capOptional.isPresent()) {
            // isPresent was checked just above, so orElseThrow does not throw here.
            IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);

            if (cap.isChasing()) {
                TERRIFYING_UNTIL.put(uuid, gameTime + TERRIFYING_LINGER_TICKS);
                showTerrifying = true;
            } else {
                long until = TERRIFYING_UNTIL.getOrDefault(uuid, 0L);
                // The check is inclusive. If chasing was last seen at game time 1000, the map
                // holds 1060; at 1060 the face still shows, and at 1061 the entry is cleared and
                // the scared check runs. A villager with no entry gets 0, so at any positive game
                // time it goes straight to that check.
                if (gameTime <= until) {
                    showTerrifying = true;
                } else {
                    TERRIFYING_UNTIL.remove(uuid);
                    // Scared is only considered once the terrifying linger has ended. Villagers
                    // without the capability are never marked scared here.
                    showScared = ScaredVillagers.scaredVillagersUuid.contains(villager.m_20149_());
                }
            }
        }

        // Checked after the capability block so it overrides that result, but it leaves
        // TERRIFYING_UNTIL untouched. A scared villager switches to the terrifying face while this
        // holds, because the terrifying branch below is tested first.
        if (paranoiaUntilTime > gameTime) {
            showTerrifying = true;
        }

        VertexConsumer vertexConsumer = null;
        if (showTerrifying) {
            vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TERRIFYING_FACE_TEXTURE));
        } else if (showScared) {
            vertexConsumer = buffer.m_6299_(RenderType.m_110473_(SCARED_FACE_TEXTURE));
        }

        // Headless villagers get the headless overlay when no face is shown
        if (vertexConsumer == null && villager instanceof HeadlessVillagerEntity) {
            vertexConsumer = buffer.m_6299_(RenderType.m_110473_(HEADLESS_TEXTURE));
        }

        // When no texture was chosen, nothing is drawn, so ordinary villagers look unchanged by
        // this layer.
        if (vertexConsumer != null) {
            this.m_117386_().m_7695_(poseStack, vertexConsumer, packedLight,
                    LivingEntityRenderer.m_115338_(villager, 0f), 1f, 1f, 1f, 1f);
        }
    }
}
