/*
 * Keeps a villager's chase status in its VILLAGER_PSYCHO capability and two long timers in its
 * persistent data under fixed keys. Each chase-state change is written to the capability and then
 * sent with PsychoCapabilitySyncPacket.sendToTracking, using the values read back after the write.
 * If the villager lacks the capability, the chase-state methods do nothing.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.network.stc.PsychoCapabilitySyncPacket;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

public class PsychoPersistence {
    /**
     * The get, put and clear methods all use these keys, so renaming one changes where stored
     * timers are found.
     */
    public static final String CHASE_TIME_KEY = "pv_chase_time";
    public static final String STALKING_TIME_KEY = "pv_stalking_time";

    private final Villager psychoVillager;

    public PsychoPersistence(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
    }

    public void setChaseState(boolean isChasing, @Nullable LivingEntity targetEntity) {
        // A null entity becomes a null target UUID, so the chase flag is set with no target.
        setChaseState(isChasing, targetEntity != null ? targetEntity.m_20148_() : null);
    }
    public void setChaseState(boolean isChasing, @Nullable UUID targetUUID) {
        psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(capability -> {
            capability.setChasing(isChasing);
            capability.setTargetUUID(targetUUID);

            // Sync to client
            PsychoCapabilitySyncPacket.sendToTracking(psychoVillager,
                    capability.isChasing(),
                    capability.getTargetUUID());
        });
    }

    /**
     * Same effect as setChaseState(false, null), sending the cleared values to tracking clients.
     */
    public void resetChaseState() {
        psychoVillager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(capability -> {
            capability.setChasing(false);
            capability.setTargetUUID(null);
            PsychoCapabilitySyncPacket.sendToTracking(psychoVillager,
                    capability.isChasing(),
                    capability.getTargetUUID());
        });
    }

    /**
     * Touches only the two timer keys; the capability's chase flag and target stay as they were.
     */
    public void clearChaseTimers() {
        psychoVillager.getPersistentData().m_128473_(CHASE_TIME_KEY);
        psychoVillager.getPersistentData().m_128473_(STALKING_TIME_KEY);
    }

    public long getChaseTime() {
        return psychoVillager.getPersistentData().m_128454_(CHASE_TIME_KEY);
    }

    public long getStalkingTime() {
        return psychoVillager.getPersistentData().m_128454_(STALKING_TIME_KEY);
    }

    public void putChaseTime(long chaseTime) {
        psychoVillager.getPersistentData().m_128356_(CHASE_TIME_KEY, chaseTime);
    }

    public void putStalkingTime(long stalkingTime) {
        psychoVillager.getPersistentData().m_128356_(STALKING_TIME_KEY, stalkingTime);
    }
}
