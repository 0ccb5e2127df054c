/*
 * Makes a villager halt and face one player until a tick deadline. makePayAttention stores the
 * player's UUID and an absolute end time in the villager's persistent data. The goal then runs
 * while that time is unreached and the player, found on the server by UUID, passes m_6084_ within
 * 16 units.
 */
package io.github.valtetor.psychovillagers.server;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;

public class NotepadAttentionGoal extends Goal {

    private static final String PLAYER_UUID = "psycho_villagers:attention_player";
    private static final String UNTIL = "psycho_villagers:attention_until";

    private static final double MAX_DISTANCE = 16.0D;
    private final Villager villager;
    private ServerPlayer player;

    public NotepadAttentionGoal(Villager villager) {
        this.villager = villager;
        // MOVE and LOOK flags stop other goals claiming those flags from running alongside this
        // one.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!isAttentionActive()) return false;

        player = findPlayer();
        // The player is looked up again on each check, and m_20280_ is compared with 16 * 16 =
        // 256, the squared radius.
        return player != null && player.m_6084_() && villager.m_20280_(player) <= MAX_DISTANCE * MAX_DISTANCE;
    }

    @Override
    public boolean m_8045_() {
        return isAttentionActive() && player != null && player.m_6084_() && villager.m_20280_(player) <= MAX_DISTANCE * MAX_DISTANCE;
    }

    @Override
    public void m_8056_() {
        villager.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (player == null) return;

        villager.m_21573_().m_26573_();
        villager.m_21563_().m_24960_(player, 30.0F, 30.0F);
    }

    @Override
    public void m_8041_() {
        villager.m_21573_().m_26573_();
        // Clearing the cached player makes the next start look it up again from persistent data.
        player = null;
    }

    private boolean isAttentionActive() {
        long currentTime = villager.m_9236_().m_46467_();
        long attentionUntil = villager.getPersistentData().m_128454_(UNTIL);
        // Both keys are needed. Example: set at time 1000 for 200 ticks, the end is 1200, so
        // attention holds through 1199 and ends at 1200.
        return villager.getPersistentData().m_128403_(PLAYER_UUID) && currentTime < attentionUntil;
    }

    private ServerPlayer findPlayer() {
        if (!(villager.m_9236_() instanceof ServerLevel level)) return null;

        if (!villager.getPersistentData().m_128403_(PLAYER_UUID)) return null;

        UUID playerUUID = villager.getPersistentData().m_128342_(PLAYER_UUID);
        return level.m_7654_().m_6846_().m_11259_(playerUUID);
    }

    public static void makePayAttention(Villager villager, ServerPlayer player, int durationTicks) {
        villager.getPersistentData().m_128362_(PLAYER_UUID, player.m_20148_());
        // A later call overwrites both player and end time.
        villager.getPersistentData().m_128356_(UNTIL, villager.m_9236_().m_46467_() + durationTicks);
        villager.m_21573_().m_26573_(); // Stop any wandering
    }
}
