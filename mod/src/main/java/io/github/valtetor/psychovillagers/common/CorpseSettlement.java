package io.github.valtetor.psychovillagers.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

/**
 * Shared gradual "settle to ground" logic for corpse entities.
 */
public final class CorpseSettlement {

    private static final int MAX_FALL = 100;
    private static final double FALL_STEP = 0.2;

    private CorpseSettlement() {}

    /**
     * Performs one tick of settling. Removes the corpse if there is no ground within MAX_FALL blocks below.
     * @return true if settled (on ground), false if still falling (and applied motion) or removed
     */
    public static boolean settle(LivingEntity corpse) {
        // Probes just below the bounding box bottom, so a corpse resting on a block surface counts
        // as grounded.
        BlockPos feetPos = BlockPos.m_274561_(corpse.m_20185_(), corpse.m_20191_().f_82289_ - 0.01, corpse.m_20189_());
        if (!corpse.m_9236_().m_46859_(feetPos)) {
            return true; // on ground
        }
        boolean groundBelow = false;
        BlockPos pos = corpse.m_20183_();
        // Scans up to MAX_FALL blocks below the block position; if no non-air block is found in
        // that range the corpse is discarded instead of falling forever.
        for (int i = 1; i <= MAX_FALL; i++) {
            if (!corpse.m_9236_().m_46859_(pos.m_6625_(i))) {
                groundBelow = true;
                break;
            }
        }
        if (groundBelow) {
            // Moves at most 0.2 blocks per tick, so a 10 block drop takes about 50 ticks.
            corpse.m_6478_(MoverType.SELF, new Vec3(0, -FALL_STEP, 0));
        } else {
            corpse.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        return false;
    }
}
