package io.github.valtetor.psychovillagers.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decides whether a player counts as indoors using a door, a bed, chest or furnace, and a roof
 * check above the door, all within a cube of SEARCH_RADIUS around the player.
 */
public class InsideCheckUtil {
    private static final int SEARCH_RADIUS = 10;
    
    public static boolean isPlayerInside(ServerPlayer player) {
        Level level = player.m_9236_();
        BlockPos playerPos = player.m_20183_();

        // Each search returns the first match in scan order, not the closest one, so the "nearest"
        // names describe intent rather than a guarantee.
        BlockPos nearestBed = findNearbyBlock(level, playerPos, SEARCH_RADIUS, Blocks.f_50028_);
        BlockPos nearestChest = findNearbyBlock(level, playerPos, SEARCH_RADIUS, Blocks.f_50087_);
        BlockPos nearestFurnace = findNearbyBlock(level, playerPos, SEARCH_RADIUS, Blocks.f_50094_);
        BlockPos doorPos = findNearbyDoor(level, playerPos, SEARCH_RADIUS);

        // With no door in range the player is never treated as inside, however many beds or chests
        // surround them.
        if (doorPos == null) return false;

        // Distance is squared and taken between block positions; comparisons stay consistent
        // because every distance here is squared the same way.
        double distanceToDoor = playerPos.m_123331_(doorPos);

        double minDistanceToInsideObject = Double.MAX_VALUE;

        if (nearestBed != null) {
            minDistanceToInsideObject = Math.min(minDistanceToInsideObject, playerPos.m_123331_(nearestBed));
        }
        if (nearestChest != null) {
            minDistanceToInsideObject = Math.min(minDistanceToInsideObject, playerPos.m_123331_(nearestChest));
        }
        if (nearestFurnace != null) {
            minDistanceToInsideObject = Math.min(minDistanceToInsideObject, playerPos.m_123331_(nearestFurnace));
        }

        // No bed, chest or furnace in range means the check cannot say the player is inside.
        if (minDistanceToInsideObject == Double.MAX_VALUE) return false;

        // Player is inside if the nearest inside-object is closer than the door
        // AND there is no sky above the door block
        if (minDistanceToInsideObject < distanceToDoor && hasNoSkyAbove(level, doorPos)) {
            return true;
        }

        return false;
    }

    /**
     * Scans a (2*radius+1)^3 cube, 21^3 = 9261 blocks for radius 10, and stops at the first block
     * that matches.
     */
    private static BlockPos findNearbyBlock(Level level, BlockPos center, int radius, Block targetBlock) {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(targetBlock)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Matches any block whose class is a DoorBlock, so every door variant counts, and either half
     * of a door can be returned.
     */
    private static BlockPos findNearbyDoor(Level level, BlockPos center, int radius) {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof DoorBlock) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Checks the column above the given position up to the top of the world for a covering block.
     * @param level The level to check in.
     * @param pos The position to check above.
     * @return True if a covering block is found above pos.
     */
    private static boolean hasNoSkyAbove(Level level, BlockPos pos) {
        int height = level.m_151558_();
        // Starts one block above pos and stops below the level's height limit, so the door block
        // itself is never tested.
        for (int y = pos.m_123342_() + 1; y < height; y++) {
            BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            BlockState state = level.m_8055_(checkPos);
            // The first non-air block that occludes counts as a roof
            if (!state.m_60795_() && state.m_60815_()) {
                return true;
            }
        }
        return false;
    }
}
