/*
 * Captures, once per conversation, what is around the player. That covers the villagers, other
 * players, villagers with a recent death memory, whether a psycho is near, kidnapper villagers,
 * and whether a rescued villager is near. create runs each entity search against the player's box
 * widened by 128 or by 64. The quote rules then read the record's fields. kidnapperNear filters
 * the captured kidnapper list by kidnap count.
 */
package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthManager;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoType;
import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

public record DialogueSnapshot(
        boolean psychoNear,
        List<Villager> villagers,
        List<ServerPlayer> players,
        List<Villager> usefulVillagers,
        List<Villager> kidnappers,
        boolean rescuedVillagerNear
) {

    /**
     * Sizes of the two search areas built around the player's box.
     */
    private static final double WIDE_RADIUS = 128;
    private static final double KIDNAP_RADIUS = 64;

    public static DialogueSnapshot create(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        AABB wideArea = player.m_20191_().m_82400_(WIDE_RADIUS);
        AABB kidnapArea = player.m_20191_().m_82400_(KIDNAP_RADIUS);
        long gameTime = level.m_46467_();

        // Headless visitors and labyrinth copies are left out, so the lists derived from this one
        // never include them.
        List<Villager> villagers = level.m_6443_(Villager.class, wideArea, v -> !(v instanceof HeadlessVillagerEntity) && !LabyrinthCopy.isCopy(v));
        // The asking player is excluded, along with players that fail the m_6084_, m_7500_ or
        // m_5833_ checks.
        List<ServerPlayer> players = level.m_6443_(ServerPlayer.class, wideArea,
                p -> p != player && p.m_6084_() && !p.m_7500_() && !p.m_5833_());

        // Each villager is tested against the game time read once above.
        List<Villager> usefulVillagers = villagers.stream()
                .filter(v -> VillagerData.getMemory(v).hasRecentDeath(gameTime))
                .toList();

        boolean psychoNear = villagers.stream().anyMatch(PsychoDataUtil::isSerialKiller);

        // With the roleplay setting on, another player in the wide area carrying a murder weapon
        // also counts as a psycho. This search only runs when no serial-killer villager was found.
        // It uses the m_7500_ and m_5833_ exclusions but no m_6084_ check.
        if (!psychoNear && CommonConfig.ROLEPLAY.get())
            psychoNear = !level.m_6443_(ServerPlayer.class, wideArea,
                    p -> p != player && !p.m_7500_() && !p.m_5833_() && MurderWeapon.hasMurderWeaponInInventory(p))
                    .isEmpty();

        // Uses the narrower 64 area. Copies are excluded here, but headless entities are not
        // filtered as they are for the villagers list.
        List<Villager> kidnappers = level.m_6443_(Villager.class, kidnapArea,
                villager -> !LabyrinthCopy.isCopy(villager) && PsychoDataUtil.isSerialKiller(villager) && PsychoDataUtil.getPsychoType(villager) == PsychoType.KIDNAPPER);

        // Looks for any villager in the 64 area whose pv_rescued_villager tag reads true.
        boolean rescuedVillagerNear = !level.m_6443_(Villager.class, kidnapArea,
                v -> v.getPersistentData().m_128471_("pv_rescued_villager")).isEmpty();

        return new DialogueSnapshot(psychoNear, villagers, players, usefulVillagers, kidnappers, rescuedVillagerNear);
    }

    /**
     * True if any captured kidnapper has at least minCount kidnaps, and false for every minCount
     * when none are nearby. Example: counts of 1 and 3 with a minCount of 2 give true.
     */
    public boolean kidnapperNear(int minCount) {
        return kidnappers.stream().anyMatch(v -> LabyrinthManager.getKidnapCount(v) >= minCount);
    }
}
