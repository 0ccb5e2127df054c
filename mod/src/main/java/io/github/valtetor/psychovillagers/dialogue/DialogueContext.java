package io.github.valtetor.psychovillagers.dialogue;

import io.github.valtetor.psychovillagers.progress.PlayerProgress;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;
import io.github.valtetor.psychovillagers.villager.VillagerProfile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * Shared data for quote rules.
 * <p>
 * Keep rules small. Put shared search logic in DialogueSnapshot.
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
        PlayerProgress progress,
        DialogueSnapshot snapshot
){

}
