/*
 * Marks sleeping villagers that had someone near them during the night, by recording a "generic_3"
 * quote memory that the dialogue code can gate on. Once per scan interval, it walks every level in
 * the night window and checks each sleeping villager that is not a copy. It skips villagers that
 * already said or remembered generic_3, then looks for an awake villager, or (in roleplay mode) an
 * armed player, within the radius.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

public final class NightVisitorWatcher {

    /**
     * The scan runs only when the server counter is a multiple of this value, so most calls to
     * tick return at once.
     */
    private static final int SCAN_INTERVAL_TICKS = 20;
    /**
     * Added to the sleeper's box on each side, so the search area extends 6 blocks in every
     * direction.
     */
    private static final double VISITOR_RADIUS = 6.0;

    /**
     * The window is [13500, 23000), so day times 13500 through 22999 are scanned. It starts later
     * than the 13000 used by the night quote.
     */
    private static final long SCAN_START_TIME = 13500;
    private static final long SCAN_END_TIME = 23000;

    private NightVisitorWatcher() {
    }

    public static void tick(MinecraftServer server) {
        if (server.m_129921_() % SCAN_INTERVAL_TICKS != 0) return;

        for (ServerLevel level : server.m_129785_()) {
            // For example, 37600 becomes 13600, which is inside the window. 37000 becomes 13000,
            // which is below the start and skipped.
            long dayTime = level.m_46468_() % 24000L;
            if (dayTime < SCAN_START_TIME || dayTime >= SCAN_END_TIME) continue;

            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof Villager villager)) continue;
                if (!villager.m_5803_() || villager.m_213877_() || LabyrinthCopy.isCopy(villager))
                    continue; // only sleeping, present, non-copy villagers

                VillagerMemory memory = VillagerData.getMemory(villager);
                // Whole days elapsed. For example, day time 37600 gives day 1.
                long currentDay = level.m_46468_() / 24000L;

                // Either an earlier say today or an existing memory stops the scan, so one visit
                // is recorded once and not stamped again on every scan.
                if (memory.hasSaidQuoteToday("generic_3", currentDay) ||
                        memory.hasQuoteMemory("generic_3", level.m_46467_())) {
                    continue;
                }

                AABB visitorArea = villager.m_20191_().m_82400_(VISITOR_RADIUS);
                if (!hasVisitor(level, villager, visitorArea)) continue;

                // The memory is stamped with game time, not day time.
                memory.addQuoteMemory("generic_3", level.m_46467_());
                // Writes the changed memory back through VillagerData after it was changed in
                // place.
                VillagerData.saveMemory(villager);
            }
        }
    }

    private static boolean hasVisitor(ServerLevel level, Villager sleeper, AABB area) {
        // A visitor villager must be someone other than the sleeper, not asleep, not removed and
        // not a labyrinth copy. This check runs first, so the roleplay setting only matters when
        // no such villager is near.
        boolean villagerNear = !level.m_6443_(Villager.class, area, v -> v != sleeper && !v.m_5803_() && !v.m_213877_() && !LabyrinthCopy.isCopy(v)).isEmpty();
        if (villagerNear) return true;

        if (!CommonConfig.ROLEPLAY.get()) return false;

        // Only players for whom neither of the two state checks holds and who carry a murder
        // weapon count.
        return !level.m_6443_(ServerPlayer.class, area, p -> !p.m_7500_() && !p.m_5833_() && MurderWeapon.hasMurderWeaponInInventory(p)).isEmpty();
    }
}
