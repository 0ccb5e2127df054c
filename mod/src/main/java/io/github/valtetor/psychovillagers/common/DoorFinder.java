/*
 * Walks every block position in a cube centered on the player's block position, reaching
 * SEARCH_RADIUS blocks along each axis, and returns the one holding a DoorBlock that lies nearest
 * the player, or null when the cube has none.
 */
package io.github.valtetor.psychovillagers.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DoorFinder {

    /**
     * Raising this grows the scanned volume with the cube of the radius.
     */
    private static final int SEARCH_RADIUS = 10;

    public static BlockPos findDoorPositionNearPlayer(ServerPlayer player) {
        Level level = player.m_9236_();
        BlockPos playerPos = player.m_20183_();

        BlockPos nearestDoorPos = null;
        double nearestDistance = Double.MAX_VALUE;

        Iterable<BlockPos> positions = BlockPos.m_121940_(
                playerPos.m_7918_(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                playerPos.m_7918_(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS)
        );

        for (BlockPos pos : positions) {
            BlockState state = level.m_8055_(pos);

            if (state.m_60734_() instanceof DoorBlock) {
                // A squared distance between block positions, that is between block corners.
                double dist = playerPos.m_123331_(pos);
                // Strict less-than keeps the earliest visited door when two are equally near.
                if (dist < nearestDistance) {
                    nearestDistance = dist;
                    nearestDoorPos = pos;
                }
            }
        }

        return nearestDoorPos;
    }
}
