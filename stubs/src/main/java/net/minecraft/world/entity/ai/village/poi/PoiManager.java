// Stand-in for Minecraft 1.20.1: PoiManager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

/** Points of interest (beds...) of a level: the placed blocks whose state makes one. */
public class PoiManager {
    private final ServerLevel level;

    public PoiManager(ServerLevel level) {
        this.level = level;
    }

    /** findClosest: the nearest point of interest of an accepted kind within the distance of the position. */
    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance,
            Occupancy occupancy) {
        return findAllClosestFirst(typePredicate, pos, distance).findFirst();
    }

    /** Host side: the points of interest of an accepted kind within the distance, nearest first. */
    public Stream<BlockPos> findAllClosestFirst(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance) {
        long max = (long) distance * distance;
        return level.placedBlocks().entrySet().stream()
                .filter(e -> distanceSqr(e.getKey(), pos) <= max)
                .filter(e -> PoiTypes.m_218075_(e.getValue()).filter(typePredicate).isPresent())
                .map(e -> e.getKey())
                .sorted(Comparator.comparingLong(p -> distanceSqr(p, pos)));
    }

    private static long distanceSqr(BlockPos a, BlockPos b) {
        long dx = a.m_123341_() - b.m_123341_();
        long dy = a.m_123342_() - b.m_123342_();
        long dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Which points of interest count by their free places; the stand-in keeps no tickets, so any. */
    public enum Occupancy {
        ANY
    }
}
