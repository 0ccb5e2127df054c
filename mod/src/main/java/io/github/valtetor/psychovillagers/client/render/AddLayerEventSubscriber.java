/*
 * On the client, handles Forge's mod-bus AddLayers event by fetching the renderer registered for
 * entity type f_20492_ and attaching two extra render layers to it, unless it is a
 * HeadlessVillagerRenderer.
 */
package io.github.valtetor.psychovillagers.client.render;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class AddLayerEventSubscriber {
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        LivingEntityRenderer<Villager, ? extends EntityModel<Villager>> renderer = event.getRenderer(EntityType.f_20492_);
        // The pattern match skips a null or non-VillagerRenderer result and yields the typed
        // reference that the layer constructors need.
        if (renderer instanceof VillagerRenderer villagerRenderer) {
            // A HeadlessVillagerRenderer gets neither layer.
            if (!(renderer instanceof HeadlessVillagerRenderer)) {
                // Each layer is built around the same renderer it is then handed to through
                // m_115326_.
                villagerRenderer.m_115326_(new VillagerWandererLayer(villagerRenderer));
                villagerRenderer.m_115326_(new VillagerCustomFaceLayer(villagerRenderer));
            }
        }
    }
}
