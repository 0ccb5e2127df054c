/*
 * Sets the mod up while it loads. The constructor attaches the entity, block, block entity, sound
 * and item registers to the mod event bus, adds listeners for common setup and capability
 * registration, registers the common config and caches whether a mod with id "corpse" is present.
 * Later in loading, common setup registers the network channel and the capability event registers
 * the villager capability interface. On the client only, the nested subscriber binds each entity
 * type and the purge objective block entity to its renderer.
 */
package io.github.valtetor.psychovillagers;

import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.client.render.ChickenCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.CowCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.HeadlessVillagerRenderer;
import io.github.valtetor.psychovillagers.client.render.HorseCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.LlamaCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.PigCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.PlayerCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.PurgeObjectiveBeamRenderer;
import io.github.valtetor.psychovillagers.client.render.RabbitCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.SheepCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.VillagerCorpseRenderer;
import io.github.valtetor.psychovillagers.network.NetworkHandler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The entry class Forge constructs. Attaches the registers, the config, the network channel and
 * the capability to the mod event bus.
 */
@Mod(ModMain.MOD_ID)
public class ModMain {

    public static final String MOD_ID = "psycho_villagers";

    /**
     * With the corpse mod present, killed players leave its corpse instead of ours.
     */
    public static boolean corpseModLoaded;

    public ModMain() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Registers are attached here, before the registry events fire; the get() calls in
        // onRegisterRenderers need those entries to be registered already.
        ModEntities.ENTITY_TYPES.register(bus);
        ModBlocks.register(bus);
        ModBlockEntities.register(bus);
        ModSounds.register(bus);
        ModItems.register(bus);
        // Both listeners are bound to this instance and run later, when the bus posts their
        // events.
        bus.addListener(this::commonSetup);
        bus.addListener(this::registerCapabilities);
        // A COMMON config is loaded on both physical sides.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
        // Checked once at construction, and the result stays in a static field instead of querying
        // ModList again.
        corpseModLoaded = ModList.get().isLoaded("corpse");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The network channel is set up during common setup rather than in the constructor.
        NetworkHandler.register();
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Registers the capability type by its interface; VillagerPsychoCapabilityProvider hands
        // out instances under ModCapabilities.VILLAGER_PSYCHO.
        event.register(IVillagerPsychoCapability.class);
    }

    /**
     * With Dist.CLIENT this class is loaded only on the client, so the renderer classes are never
     * touched on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.HEADLESS_VILLAGER.get(), HeadlessVillagerRenderer::new);
            event.registerEntityRenderer(ModEntities.VILLAGER_CORPSE.get(), VillagerCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.PLAYER_CORPSE.get(), PlayerCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.COW_CORPSE.get(), CowCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.PIG_CORPSE.get(), PigCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.SHEEP_CORPSE.get(), SheepCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.CHICKEN_CORPSE.get(), ChickenCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.RABBIT_CORPSE.get(), RabbitCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.LLAMA_CORPSE.get(), LlamaCorpseRenderer::new);
            event.registerEntityRenderer(ModEntities.HORSE_CORPSE.get(), HorseCorpseRenderer::new);
            // Block entity renderers use a separate registration call from entity renderers.
            event.registerBlockEntityRenderer(ModBlockEntities.PURGE_OBJECTIVE.get(), PurgeObjectiveBeamRenderer::new);
        }
    }
}
