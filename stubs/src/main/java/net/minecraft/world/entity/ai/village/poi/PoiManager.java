// Stand-in for Minecraft 1.20.1: PoiManager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

/** Points of interest (beds...) of a level, found by looking at the level's blocks around the asked position. */
public class PoiManager {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final ServerLevel level;

    public PoiManager(ServerLevel level) {
        this.level = level;
    }

    /** findClosest: the nearest point of interest of an accepted kind within the distance of the position. */
    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance,
            Occupancy occupancy) {
        BlockPos best = null;
        long bestDistance = (long) distance * distance;
        for (int y = Math.max(MIN_Y, pos.m_123342_() - distance); y <= Math.min(MAX_Y, pos.m_123342_() + distance); y++) {
            for (int x = pos.m_123341_() - distance; x <= pos.m_123341_() + distance; x++) {
                for (int z = pos.m_123343_() - distance; z <= pos.m_123343_() + distance; z++) {
                    long dx = x - pos.m_123341_();
                    long dy = y - pos.m_123342_();
                    long dz = z - pos.m_123343_();
                    long d = dx * dx + dy * dy + dz * dz;
                    if (d > bestDistance || (best != null && d == bestDistance)) {
                        continue;
                    }
                    BlockPos candidate = new BlockPos(x, y, z);
                    Optional<Holder<PoiType>> type = PoiTypes.m_218075_(level.m_8055_(candidate));
                    if (type.isPresent() && typePredicate.test(type.get())) {
                        best = candidate;
                        bestDistance = d;
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /** Which points of interest count by their free places; the stand-in keeps no tickets, so any. */
    public enum Occupancy {
        ANY
    }
}
