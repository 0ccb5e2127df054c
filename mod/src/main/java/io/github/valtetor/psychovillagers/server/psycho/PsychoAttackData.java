/*
 * Keeps a two-way record of one villager attacking another in each villager's persistent data.
 * record writes the attacker's id, name, profession and tick onto the victim, and the victim's
 * details onto the attacker, both stamped with the same tick. getAttacker and getVictim read these
 * entries back through read, which treats an entry older than three in-game days as gone and drops
 * it. clear removes only the victim-side attacker entry, so the attacker's victim entry stays
 * until it expires.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.villager.VillagerData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

import org.jetbrains.annotations.Nullable;

public final class PsychoAttackData {
    private static final String ATTACKER_ID = "pv_attack_psycho_id";
    private static final String ATTACKER_NAME = "pv_attack_psycho_name";
    private static final String ATTACKER_PROFESSION = "pv_attack_psycho_profession";
    private static final String ATTACKER_TIME = "pv_attack_time";
    private static final String VICTIM_ID = "pv_attack_victim_id";
    private static final String VICTIM_NAME = "pv_attack_victim_name";
    private static final String VICTIM_PROFESSION = "pv_attack_victim_profession";
    private static final String VICTIM_TIME = "pv_attack_victim_time";
    /**
     * 24000 ticks per day times 3 gives 72000 ticks. read's expiry check and Attack.isRecent share
     * this window.
     */
    private static final long EXPIRY_TICKS = 24000L * 3L;

    private PsychoAttackData() {
    }

    /**
     * A later call overwrites any earlier entry on both villagers, so each villager holds at most
     * one attacker entry and one victim entry at a time.
     */
    public static void record(Villager victim, Villager attacker) {
        long gameTime = victim.m_9236_().m_46467_();
        write(victim.getPersistentData(), ATTACKER_ID, ATTACKER_NAME, ATTACKER_PROFESSION, ATTACKER_TIME, attacker, gameTime);
        write(attacker.getPersistentData(), VICTIM_ID, VICTIM_NAME, VICTIM_PROFESSION, VICTIM_TIME, victim, gameTime);
    }

    @Nullable
    public static Attack getAttacker(Villager victim) {
        return read(victim, ATTACKER_ID, ATTACKER_NAME, ATTACKER_PROFESSION, ATTACKER_TIME);
    }

    @Nullable
    public static Attack getVictim(Villager psycho) {
        return read(psycho, VICTIM_ID, VICTIM_NAME, VICTIM_PROFESSION, VICTIM_TIME);
    }

    public static void clear(Villager victim) {
        CompoundTag data = victim.getPersistentData();
        data.m_128473_(ATTACKER_ID);
        data.m_128473_(ATTACKER_NAME);
        data.m_128473_(ATTACKER_PROFESSION);
        data.m_128473_(ATTACKER_TIME);
    }

    private static void write(CompoundTag data, String idKey, String nameKey, String professionKey, String timeKey, Villager other, long gameTime) {
        data.m_128362_(idKey, other.m_20148_());
        data.m_128359_(nameKey, VillagerData.getName(other));
        // The profession is stored as the lower-cased string form of the profession value, not as
        // a display name.
        data.m_128359_(professionKey, other.m_7141_().m_35571_().toString().toLowerCase());
        data.m_128356_(timeKey, gameTime);
    }

    @Nullable
    private static Attack read(Villager owner, String idKey, String nameKey, String professionKey, String timeKey) {
        CompoundTag data = owner.getPersistentData();
        // Only the id key decides whether an entry exists, so a partial entry without an id reads
        // as no attack.
        if (!data.m_128403_(idKey)) {
            return null;
        }

        long gameTime = data.m_128454_(timeKey);
        // A stored tick of zero or less counts as invalid, not only as expired. Example: recorded
        // at 1000 and read at 73000 gives 72000, which is still valid. Read at 73001 it gives
        // 72001, so all four keys are removed and every later read returns null at once.
        if (gameTime <= 0 || owner.m_9236_().m_46467_() - gameTime > EXPIRY_TICKS) {
            data.m_128473_(idKey);
            data.m_128473_(nameKey);
            data.m_128473_(professionKey);
            data.m_128473_(timeKey);
            return null;
        }

        return new Attack(data.m_128342_(idKey), data.m_128461_(nameKey), data.m_128461_(professionKey), gameTime);
    }

    /**
     * Snapshot of the other villager. isRecent uses the same inclusive 72000-tick limit, so it
     * agrees with read at the boundary.
     */
    public record Attack(UUID otherId, String otherName, String otherProfession, long gameTime) {
        public boolean isRecent(long currentGameTime) {
            return currentGameTime - gameTime <= EXPIRY_TICKS;
        }
    }
}
