package io.github.valtetor.psychovillagers.common;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModEntities;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class SpawnUtil {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static HeadlessVillagerEntity spawnHeadlessVillagerAtDoor(Level world, ServerPlayer player) {
        // Returning null means nothing spawned; callers treat null as not spawned.
        if (CommonConfig.DISABLE_HEADLESS_VILLAGER.get())
            return null;

        // Checks a 21 by 21 by 21 cube around the player, which is 9261 block reads per call.
        BlockPos doorPos = findNearestDoor(world, player.m_20183_(), 10);
        if (doorPos == null) {
            return null;
        }

        // Spawn on the side of the door away from the player
        BlockPos spawnPos = findOppositeSideOfDoor(world, doorPos, player);
        if (spawnPos == null) {
            return null;
        }

        try {
            HeadlessVillagerEntity entity = new HeadlessVillagerEntity(ModEntities.HEADLESS_VILLAGER.get(),
                    world);
            // Offset spawn by 0.5 block away from the door
            Vec3 dirVec = new Vec3(spawnPos.m_123341_() - doorPos.m_123341_(), 0, spawnPos.m_123343_() - doorPos.m_123343_()).m_82541_();
            double offsetAmount = 0.5;
            double offsetX = dirVec.f_82479_ * offsetAmount;
            double offsetZ = dirVec.f_82481_ * offsetAmount;

            entity.m_6027_(spawnPos.m_123341_() + 0.5 + offsetX, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5 + offsetZ);

            // Target is 5 blocks beyond the door in the same axis direction
            int dx = doorPos.m_123341_() - spawnPos.m_123341_();
            int dz = doorPos.m_123343_() - spawnPos.m_123343_();
            int distancePastDoor = 5;
            BlockPos moveTarget;
            // Only the larger offset sets the walking axis; since spawnPos is one block off the
            // door along one axis, the other is zero.
            if (Math.abs(dx) > Math.abs(dz)) {
                // Walk through the door along the X axis
                int dirX = Integer.signum(dx);
                moveTarget = new BlockPos(doorPos.m_123341_() + dirX * distancePastDoor, doorPos.m_123342_(), doorPos.m_123343_());
            } else {
                // Walk through the door along the Z axis
                int dirZ = Integer.signum(dz);
                moveTarget = new BlockPos(doorPos.m_123341_(), doorPos.m_123342_(), doorPos.m_123343_() + dirZ * distancePastDoor);
            }

            // Add the goal to move after spawn
            entity.f_21345_.m_25352_(0, new MoveToPositionAndLayDownGoal(entity, moveTarget, 0.25));

            // Face the move target
            Vec3 diff = new Vec3(moveTarget.m_123341_() + 0.5, moveTarget.m_123342_(), moveTarget.m_123343_() + 0.5)
                .m_82492_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            // Converts the X and Z difference into Minecraft yaw, where 0 faces south; subtracting
            // 90 degrees from atan2 matches that convention.
            float yaw = (float)(Math.atan2(diff.f_82481_, diff.f_82479_) * (180F / Math.PI)) - 90.0F;
            entity.m_146922_(yaw);
            // Head yaw is set as well so the head does not turn separately from the body on the
            // first tick.
            entity.f_20885_ = yaw;

            boolean spawned = world.m_7967_(entity);

            if (spawned) {

                // Sending one tick later gives tracking clients time to learn about the new entity
                // before the packet is sent.
                world.m_7654_().m_6937_(new TickTask(1, () -> {
                    NetworkHandler.CHANNEL.send(
                            PacketDistributor.TRACKING_ENTITY.with(() -> entity),
                            new IntValuePacket(
                                    entity.m_20148_(),
                                    "headless_villager_is_visible",
                                    0
                            )
                    );
                }));
            }

            return spawned ? entity : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static BlockPos findNearestDoor(Level world, BlockPos center, int radius) {
        BlockPos nearestDoor = null;
        double nearestDist = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius),
                center.m_7918_(radius, radius, radius))) {
            BlockState state = world.m_8055_(pos);

            if (state.m_60734_() instanceof DoorBlock door) {

                String half = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? "UPPER" : "LOWER";
                BlockPos candidatePos = pos;

                // Only the lower half of a closed door counts; upper halves and open doors are
                // skipped.
                if (state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER || door.m_52815_(state)) continue;

                double dist = candidatePos.m_123331_(center);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    // The position is copied to an immutable one, since the positions from the
                    // area iteration may be one reused mutable object.
                    nearestDoor = candidatePos.m_122032_();
                }
            }
        }

        return nearestDoor;
    }

    // This method attempts to find the opposite side of the door based on the player's position.
    private static BlockPos findOppositeSideOfDoor(Level world, BlockPos doorPos, ServerPlayer player) {
        BlockState doorState = world.m_8055_(doorPos);

        // Check if the block at doorPos is a DoorBlock
        if (!(doorState.m_60734_() instanceof DoorBlock)) {
            return null;  // Return null if the block is not a DoorBlock
        }

        // Ensure we are working with the bottom of the door (lower half)
        if (doorState.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
            doorPos = doorPos.m_7495_(); // Check below for bottom part
            doorState = world.m_8055_(doorPos);
        }

        // Try to get the door's facing direction
        Direction facing = null;
        try {
            facing = doorState.m_61143_(DoorBlock.f_52726_);  // Get the direction doors are facing
        } catch (Exception ex) {
            return null;
        }

        // If no facing property is found, attempt to detect facing by looking for solid blocks around
        if (facing == null) {
            facing = detectDoorFacingBySolidBlocks(world, doorPos);
        }

        // Compute the vector from the door center to the player position
        Vec3 playerVec = player.m_20182_();
        Vec3 doorVec = Vec3.m_82512_(doorPos);
        Vec3 doorToPlayer = playerVec.m_82546_(doorVec);

        // Convert facing direction to a vector and compute the dot product with doorToPlayer
        Vec3i vec3i = facing.m_122436_();
        // The sign of the dot product shows which side of the door plane the player is on; zero
        // counts as the non-facing side, so the spawn goes on the facing side.
        double dot = doorToPlayer.m_82526_(new Vec3(vec3i.m_123341_(), vec3i.m_123342_(), vec3i.m_123343_()));

        // If the dot product is positive, the player is on the facing side, so spawn on the opposite side; otherwise on the facing side
        Direction spawnSide = dot > 0 ? facing.m_122424_() : facing;
        // The spawn block is the horizontal neighbour on the side away from the player.
        return doorPos.m_121945_(spawnSide);  // One block toward the spawn side
    }

    // Fallback method to detect door facing based on solid blocks
    private static Direction detectDoorFacingBySolidBlocks(Level world, BlockPos doorPos) {
        // Look in all four horizontal directions (north, south, east, west)
        Direction[] horizontalDirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

        // Directions are tried in fixed order and the first solid or door neighbour decides, so
        // doors with blocks on several sides resolve to the earliest match.
        for (Direction dir : horizontalDirs) {
            BlockPos neighborPos = doorPos.m_121945_(dir);
            BlockState neighborState = world.m_8055_(neighborPos);
            Block block = neighborState.m_60734_();

            // If the block is solid or a door, we assume it's the "opposite" side
            if (neighborState.m_60804_(world, neighborPos) || block instanceof DoorBlock) {
                // We return the opposite direction to face away from this block
                return dir.m_122424_();
            }
        }

        // If no solid block is found, default to north
        return Direction.NORTH;
    }
}
