/*
 * Tracks villagers marked scared, by UUID string, each with an expiry game tick set 200 ticks
 * after it was marked. A client level-tick handler drops entries whose tick has been reached from
 * both the set and the expiry map. Marking a villager again pushes its expiry forward.
 */
package io.github.valtetor.psychovillagers.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "psycho_villagers", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ScaredVillagers {
    /**
     * Expiry tick per UUID string; makeScared and the tick handler update it together with the
     * public set below.
     */
    private static final Map<String, Long> scaredVillagersExpireTick = new HashMap<>();
    public static final long SCARE_DURATION_TICKS = 200; // 10 seconds in ticks (20 ticks = 1 second);

    public static Set<String> scaredVillagersUuid = new HashSet<>();

    public static void makeScared(String uuid) {
        scaredVillagersUuid.add(uuid);

        // Set expiration to current tick + scare duration
        long expireTick = Minecraft.m_91087_().f_91073_.m_46467_() + SCARE_DURATION_TICKS;
        scaredVillagersExpireTick.put(uuid, expireTick);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.LevelTickEvent event) {
        // Ignores non-client level ticks and ticks with no client world; the work runs once per
        // tick, in the END phase.
        if (event.side != LogicalSide.CLIENT || Minecraft.m_91087_().f_91073_ == null) return;

        if (event.phase == TickEvent.Phase.END) {
            long currentTick = Minecraft.m_91087_().f_91073_.m_46467_();

            // Check for expired scared villagers and remove them
            var iterator = scaredVillagersExpireTick.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                // The comparison is >=, so an entry is removed on its expiry tick itself.
                if (currentTick >= entry.getValue()) {
                    scaredVillagersUuid.remove(entry.getKey());
                    iterator.remove();
                }
            }
        }
    }
}
