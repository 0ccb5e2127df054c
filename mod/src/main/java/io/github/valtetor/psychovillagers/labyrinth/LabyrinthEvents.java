/*
 * Connects Forge game events to LabyrinthManager and enforces labyrinth-only rules. Damage events
 * feed three paths in order: copy hits, villager provocation, then a general trigger check. Server
 * start and end-of-tick events drive the manager over time. Logout and death-clone events hand
 * players over to it. Item spawns and block breaks inside the labyrinth dimension are vetoed. The
 * class keeps no state of its own.
 */
package io.github.valtetor.psychovillagers.labyrinth;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LabyrinthEvents {

    /**
     * HIGHEST priority puts this ahead of lower-priority listeners. An event that another listener
     * has already cancelled is ignored entirely, so it records no copy hit, no provocation and no
     * trigger.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingHurtEvent event) {
        if (event.isCanceled()) return;

        // This branch applies only when a server player inside the labyrinth is hurt and the
        // source's m_7639_ is a villager that LabyrinthCopy flags as a copy.
        if (event.getEntity() instanceof ServerPlayer player
                && LabyrinthDimension.isLabyrinth(player.m_9236_())
                && event.getSource().m_7639_() instanceof Villager villager
                && LabyrinthCopy.isCopy(villager)) {
            LabyrinthManager.onCopyHit(villager);
        }

        // This check is independent of the one above and is not limited to the labyrinth. Any
        // villager hurt with a Player as m_7639_ is marked, copies included.
        if (event.getEntity() instanceof Villager victim
                && event.getSource().m_7639_() instanceof Player player) {
            LabyrinthManager.markProvoked(victim, player);
        }

        // tryTrigger receives every uncancelled hurt event, whatever the entity types, and runs
        // after markProvoked so it sees a mark made by this same hit.
        LabyrinthManager.tryTrigger(event);
    }

    /** Keeps items loaded from disk and one specific item from appearing in the labyrinth. */
    @SubscribeEvent
    public static void onItemJoin(EntityJoinLevelEvent event) {
        // Outside the labyrinth every entity passes. Inside it, non-item entities and freshly
        // spawned items of other kinds still pass.
        if (!LabyrinthDimension.isLabyrinth(event.getLevel())) return;
        if (event.getEntity() instanceof ItemEntity item) {
            if (event.loadedFromDisk() || item.m_32055_().m_150930_(Items.f_42347_)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        if (event.getEntity() instanceof Villager villager) {
            if (!villager.getPersistentData().m_128471_("serial_killer")) return;

            villager.getPersistentData().m_128473_("pv_kidnapped_villager");
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LabyrinthManager.onPlayerDisconnect(player);
        }
    }

    /** The Labyrinth is indestructible: no block can be broken, no matter the gamemode. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // A break event carries a level accessor that is not always a Level. Anything that fails
        // this check is let through uncancelled.
        if (!(event.getLevel() instanceof Level level)) return;
        if (!LabyrinthDimension.isLabyrinth(level)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        LabyrinthManager.onServerStarted();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both START and END phases, so this filter runs the manager
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        LabyrinthManager.tick(event.getServer());
    }

    /** After a death, hands the old and the respawned player to the labyrinth. */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clones made by returning from the End are skipped, and both players must be ServerPlayer
        // instances.
        if (!event.isWasDeath()) return;
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        LabyrinthManager.handleDeathInLabyrinth(oldPlayer, newPlayer);
    }

}
