package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.progress.PlayerProgress;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;
import io.github.valtetor.psychovillagers.villager.VillagerProfile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Context passed to quotes to provide dynamic data
 */
public record DialogueContext(
        Villager villager,
        ServerPlayer player,
        VillagerProfile profile,
        VillagerMemory memory,
        boolean isPsycho,
        long currentDay,
        long gameTime,
        long dayTime,
        PlayerProgress progress
) {
}
