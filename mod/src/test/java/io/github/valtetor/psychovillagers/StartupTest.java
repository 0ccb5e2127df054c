/*
 * Starts a TestHost and checks that the mod's startup took effect. Its registry entries exist and
 * the get command answers. A summoned villager passes through the mod's spawn handling and carries
 * the mod's goals. The client side holds the mod's entity and block entity renderers, both
 * villager layers and the objectives HUD overlay.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import io.github.valtetor.psychovillagers.client.render.HeadlessVillagerRenderer;
import io.github.valtetor.psychovillagers.client.render.PurgeObjectiveBeamRenderer;
import io.github.valtetor.psychovillagers.client.render.SheepCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.VillagerCorpseRenderer;
import io.github.valtetor.psychovillagers.client.render.VillagerCustomFaceLayer;
import io.github.valtetor.psychovillagers.client.render.VillagerWandererLayer;
import io.github.valtetor.psychovillagers.server.NotepadAttentionGoal;
import io.github.valtetor.psychovillagers.server.SuspiciousNightActivityGoal;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;

/** ModMain attaches the registers, subscribers and client registration; the mod's handlers run. */
class StartupTest {

    @Test
    void registriesAreFilledAndCommandsAnswer() {
        try (TestHost host = TestHost.start()) {
            assertNotNull(ModItems.NOTEPAD.get());
            assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("psycho_villagers", "villager_corpse")));
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation("psycho_villagers", "siren")));
            assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("psycho_villagers", "purge_objective")));

            // run returns the command's result, 1 here. The chat line then lists the five values
            // that the get command reports.
            assertEquals(1, host.run("/psychovillagers get"));
            assertTrue(TestHost.output().contains("[chat] commands.psycho_villagers.values[false, true, true, true, true]"),
                    TestHost.output());
        }
    }

    @Test
    void summonedVillagerSpawnsThroughTheModsHandlers() {
        try (TestHost host = TestHost.start()) {
            host.run("/summon minecraft:villager 3 64 3");
            List<Villager> villagers = host.overworld().m_45976_(Villager.class, host.player.m_20191_().m_82400_(16));
            // The 16-block box around the player must hold exactly the one villager just summoned,
            // at 3 64 3.
            assertEquals(1, villagers.size());
            Villager villager = villagers.get(0);
            assertTrue(villager.m_8077_(), "FinalizeSpawn names it");
            List<Class<?>> goals = villager.f_21345_.m_148105_().stream().<Class<?>>map(g -> g.m_26015_().getClass()).toList();
            // Goals are compared by class, so any instance of each mod goal passes, wherever it
            // sits in the list.
            assertTrue(goals.contains(NotepadAttentionGoal.class) && goals.contains(SuspiciousNightActivityGoal.class), goals.toString());
        }
    }

    @Test
    void clientRegistersRenderersLayersAndOverlay() {
        try (TestHost host = TestHost.start()) {
            assertInstanceOf(HeadlessVillagerRenderer.class, StandInClient.entityRenderer(ModEntities.HEADLESS_VILLAGER.get()));
            assertInstanceOf(VillagerCorpseRenderer.class, StandInClient.entityRenderer(ModEntities.VILLAGER_CORPSE.get()));
            assertInstanceOf(SheepCorpseRenderer.class, StandInClient.entityRenderer(ModEntities.SHEEP_CORPSE.get()));
            assertInstanceOf(PurgeObjectiveBeamRenderer.class, StandInClient.blockEntityRenderer(ModBlockEntities.PURGE_OBJECTIVE.get()));
            List<Class<?>> layers = ((LivingEntityRenderer<?, ?>) StandInClient.entityRenderer(EntityType.f_20492_)).layers()
                    .stream().<Class<?>>map(Object::getClass).toList();
            // The villager renderer must carry both mod layers. They are compared by class, so
            // their order among the other layers does not matter.
            assertTrue(layers.contains(VillagerCustomFaceLayer.class) && layers.contains(VillagerWandererLayer.class), layers.toString());
            // Overlay ids are matched by substring, so any prefix before objectives_hud passes.
            assertTrue(StandInClient.overlays().stream().map(NamedGuiOverlay::id).anyMatch(id -> id.contains("objectives_hud")));
        }
    }
}
