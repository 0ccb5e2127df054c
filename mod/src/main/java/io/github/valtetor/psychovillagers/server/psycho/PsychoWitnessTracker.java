/*
 * Marks nearby players as having encountered the psycho villager and triggers the
 * ENCOUNTERED_PSYCHO progress flag for them. Each update runs two passes. Players in the close box
 * are marked without any sight check. Players in the wider box are marked only if ObservationUtil
 * reports they are observing the villager.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.common.ObservationUtil;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public class PsychoWitnessTracker {
    public static final int WITNESS_RANGE = 20;
    /**
     * Players inside this inflation of the villager's m_20191_ box count as witnesses without a
     * sight check; the wider WITNESS_RANGE needs observation.
     */
    public static final int DIRECT_WITNESS_RANGE = 12;

    private final Villager psychoVillager;

    public PsychoWitnessTracker(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
    }

    public void updateWitnesses() {
        // The predicate skips players already marked, so the flag is not re-triggered for them.
        psychoVillager.m_9236_().m_6249_(psychoVillager, psychoVillager.m_20191_().m_82400_(DIRECT_WITNESS_RANGE),
                e -> (e instanceof ServerPlayer pl && !PlayerDataUtil.hasEncounteredPsycho(pl))
        ).stream().map(e -> (ServerPlayer) e).toList().forEach(p -> {
            PlayerDataUtil.setEncounteredPsycho(p, true);
            PlayerProgressManager.triggerFlag(p, ProgressFlag.ENCOUNTERED_PSYCHO);
        });
        psychoVillager.m_9236_().m_6249_(psychoVillager, psychoVillager.m_20191_().m_82400_(WITNESS_RANGE),
                e -> (e instanceof ServerPlayer pl && !PlayerDataUtil.hasEncounteredPsycho(pl))
        ).stream().map(e -> (ServerPlayer) e).toList().forEach(p -> {
            // Beyond the close box, proximity alone is not enough, so a player is marked only when
            // observing within WITNESS_RANGE.
            if (ObservationUtil.isPlayerObservingEntity(psychoVillager.m_9236_(), p, psychoVillager, WITNESS_RANGE)) {
                PlayerDataUtil.setEncounteredPsycho(p, true);
                PlayerProgressManager.triggerFlag(p, ProgressFlag.ENCOUNTERED_PSYCHO);
            }
        });
    }
}
