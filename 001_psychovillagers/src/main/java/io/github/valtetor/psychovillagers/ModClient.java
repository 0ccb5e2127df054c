package io.github.valtetor.psychovillagers;

import io.github.valtetor.psychovillagers.client.render.HeadlessVillagerRenderer;
import io.github.valtetor.psychovillagers.common.ModEntityTypes;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = "psycho_villagers", dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = "psycho_villagers", value = Dist.CLIENT)
public class ModClient {
    /**
     * NeoForge passes the mod container to the constructor; only the config screen extension is
     * registered here, event handlers come from the bus annotation.
     */
    public ModClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Renderers are bound during client setup, after registration, so the registry supplier
        // can be resolved with get() here; it must run before any headless villager is drawn.
        EntityRenderers.register(ModEntityTypes.HEADLESS_VILLAGER.get(), HeadlessVillagerRenderer::new);
    }
}
