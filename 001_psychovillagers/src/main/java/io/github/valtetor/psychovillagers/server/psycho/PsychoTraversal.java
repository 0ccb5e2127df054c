/*
 * Moves a chasing or stalking villager past obstacles on each tick by jumping up ledges or across
 * gaps, forcing closed doors open, and digging through blocks toward its target. tick() is the
 * only entry point. It updates a stuck counter from the villager's movement, runs the jump and
 * door steps only while chasing, then runs the mining step, and reports whether a door or block
 * changed. Door breaking and mining both halt the villager's navigation while they work, and
 * mining stands down whenever a door is held. All progress and counters live in fields between
 * calls, so tick must run once per game tick for the tick-based numbers below to hold.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public class PsychoTraversal {
    private final Villager villager;
    /**
     * Block currently being dug, or null when not mining; miningProgress climbs from 0 and the
     * block breaks once it reaches 1.
     */
    private BlockPos miningPos;
    private float miningProgress;
    /**
     * Ticks left before the next mining swing and sound; reset to 5 after each swing and counted
     * down at the top of tick.
     */
    private int swingCooldown;
    /**
     * Last crack stage sent to clients, or -1 when none is showing, so stopMining only clears an
     * overlay that was actually sent.
     */
    private int lastBreakProgress = -1;
    /**
     * Lower half of the door being battered, or null when no door is targeted.
     */
    private BlockPos doorBreakingPos;
    private int doorBreakProgress;
    /**
     * Position from the previous tick, compared each tick to count how long the villager has
     * barely moved.
     */
    private Vec3 lastPos = Vec3.f_82478_;
    private int stuckTicks;
    /**
     * Cleared at the start of every tick and set by breakDoor or breakBlock, so it reports only
     * this tick's changes.
     */
    private boolean brokeSomething;

    public PsychoTraversal(Villager villager) {
        this.villager = villager;
    }

    /**
     * With a null target, or with neither chasing nor stalking, all mining and door state is
     * dropped and false is returned.
     */
    public boolean tick(LivingEntity target, boolean chasing, boolean stalking) {
        brokeSomething = false;
        if (!chasing && !stalking || target == null) {
            reset();
            return false;
        }

        // The cooldown counts down here even on ticks when no mining happens.
        if (swingCooldown > 0) swingCooldown--;

        Vec3 pos = villager.m_20182_();
        // 0.0009 is 0.03 squared, so moving less than 0.03 blocks in a tick counts as stuck; ten
        // such ticks in a row let mining begin.
        if (pos.m_82557_(lastPos) < 0.0009) {
            stuckTicks++;
        } else {
            stuckTicks = 0;
        }
        lastPos = pos;

        // When only stalking, door progress is dropped but mining still runs.
        if (chasing) {
            maybeJump(target);
            maybeBreakDoor(target);
        } else {
            stopDoorBreaking();
        }
        maybeMine(target);
        return brokeSomething;
    }

    public void reset() {
        stopMining();
        stopDoorBreaking();
        stuckTicks = 0;
    }

    private void maybeJump(LivingEntity target) {
        if (!CommonConfig.PSYCHO_JUMP.get()) return;
        // Jumps are only triggered while the villager is on the ground.
        if (!villager.m_20096_()) return;

        double dy = target.m_20186_() - villager.m_20186_();
        // Distance is measured at the villager's own height, so only the horizontal offset counts.
        double horizontalSq = villager.m_20275_(target.m_20185_(), villager.m_20186_(), target.m_20189_());

        // Target 1 to 3 blocks higher and within 1.5 blocks horizontally (2.25 is 1.5 squared):
        // jump to climb up to it.
        if (dy >= 1.0 && dy <= 3.0 && horizontalSq <= 2.25) {
            villager.m_21569_().m_24901_();
            return;
        }

        // Otherwise jump across a gap when the target is no more than one block lower and between
        // 1 and 12 blocks away (144 is 12 squared).
        if (dy >= -1.0 && horizontalSq > 1.0 && horizontalSq <= 144.0 && isGapAhead(target)) {
            villager.m_21569_().m_24901_();
        }
    }

    /**
     * Samples the block under foot level at 1 to 4 blocks along the flat direction to the target,
     * and returns true only for an empty stretch followed by a non-empty landing. For example,
     * solid, empty, empty, solid returns true at the fourth step, and solid, empty, empty, empty
     * returns false.
     */
    private boolean isGapAhead(LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - villager.m_20185_(), 0, target.m_20189_() - villager.m_20189_());
        double length = dir.m_82553_();
        // A target straight above or below gives no direction, so no gap is reported.
        if (length < 0.001) return false;
        dir = dir.m_82490_(1.0 / length);

        Level level = villager.m_9236_();
        int feetY = villager.m_20183_().m_123342_();
        boolean gap = false;
        for (int i = 1; i <= 4; i++) {
            int x = (int) Math.floor(villager.m_20185_() + dir.f_82479_ * i);
            int z = (int) Math.floor(villager.m_20189_() + dir.f_82481_ * i);
            boolean solid = !level.m_46859_(new BlockPos(x, feetY - 1, z));
            if (!gap) {
                if (!solid) gap = true;
            } else if (solid) {
                return true;
            }
        }
        return false;
    }

    private void maybeBreakDoor(LivingEntity target) {
        if (!CommonConfig.PSYCHO_DOOR_BREAK.get()) {
            stopDoorBreaking();
            return;
        }

        // The held door is dropped once it is gone, already open, more than 3 blocks away, or the
        // target can be seen again.
        if (doorBreakingPos != null && (!canKeepDoorBreaking() || villager.m_142582_(target))) {
            stopDoorBreaking();
        }

        if (doorBreakingPos == null) {
            // A new door is chosen only while the target is out of sight.
            if (villager.m_142582_(target)) return;
            BlockPos doorPos = findDoorToBreak(target);
            if (doorPos == null) return;
            doorBreakingPos = doorPos;
            doorBreakProgress = 0;
        }

        BlockPos doorPos = doorBreakingPos;
        doorBreakProgress++;

        villager.m_21573_().m_26573_();

        // Every sixth tick is a hit with a swing and a sound whose pitch lies between 0.8 and 1.2.
        // Each hit has an 11% chance to open the door, so it takes about 9 hits, or roughly 55
        // ticks, on average.
        if (doorBreakProgress % 6 == 0) {
            villager.m_6674_(InteractionHand.MAIN_HAND);
            SoundEvent hitSound = DoorBlock.m_52745_(villager.m_9236_(), doorPos) ? SoundEvents.f_12599_ : SoundEvents.f_12600_;
            villager.m_9236_().m_5594_(null, doorPos, hitSound, SoundSource.HOSTILE, 1.0F, (villager.m_217043_().m_188501_() - villager.m_217043_().m_188501_()) * 0.2F + 1.0F);
            if (villager.m_217043_().m_188501_() < 0.11F) {
                breakDoor(doorPos);
                stopDoorBreaking();
            }
        }
    }

    /**
     * Rounds the flat direction to a grid step, so (0.6, 0.8) gives a diagonal step (1, 1) and
     * (0.38, 0.92) gives (0, 1). It then checks foot and head level here, one step ahead and two
     * steps ahead. Only doors that have an open property set to false qualify, and an upper half
     * is mapped to the block below it.
     */
    private BlockPos findDoorToBreak(LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - villager.m_20185_(), 0, target.m_20189_() - villager.m_20189_());
        double length = dir.m_82553_();
        if (length < 0.001) return null;
        dir = dir.m_82490_(1.0 / length);

        int dx = (int) Math.round(dir.f_82479_);
        int dz = (int) Math.round(dir.f_82481_);
        if (dx == 0 && dz == 0) {
            Direction facing = villager.m_6350_();
            dx = facing.m_122429_();
            dz = facing.m_122431_();
        }

        BlockPos feet = villager.m_20183_();
        BlockPos[] scan = {
                feet,
                feet.m_7494_(),
                feet.m_7918_(dx, 0, dz),
                feet.m_7918_(dx, 1, dz),
                feet.m_7918_(dx * 2, 0, dz * 2),
                feet.m_7918_(dx * 2, 1, dz * 2)
        };
        for (BlockPos pos : scan) {
            BlockState state = villager.m_9236_().m_8055_(pos);
            if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && !state.m_61143_(DoorBlock.f_52727_)) {
                return state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
            }
        }
        return null;
    }

    /**
     * Re-checks that the block is still a door, plays an extra sound when the DoorBlock check
     * passes, and broadcasts level event 2001 with the door's state id.
     */
    private void breakDoor(BlockPos pos) {
        Level level = villager.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof DoorBlock)) return;

        if (DoorBlock.m_52745_(level, pos)) {
            level.m_5594_(null, pos, SoundEvents.f_12601_, SoundSource.HOSTILE, 1.0F, (villager.m_217043_().m_188501_() - villager.m_217043_().m_188501_()) * 0.2F + 1.0F);
        }
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_46796_(2001, pos, Block.m_49956_(state));
        }

        // Open the door entirely (set open=true on both halves) instead of destroying it.
        BlockPos lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        // Both halves are opened separately; flag 3 updates neighbours and sends the change to
        // clients.
        for (BlockPos half : new BlockPos[]{lower, lower.m_7494_()}) {
            BlockState halfState = level.m_8055_(half);
            if (halfState.m_60734_() instanceof DoorBlock && halfState.m_61138_(DoorBlock.f_52727_)
                    && !halfState.m_61143_(DoorBlock.f_52727_)) {
                level.m_7731_(half, halfState.m_61124_(DoorBlock.f_52727_, true), 3);
            }
        }
        brokeSomething = true;
    }

    private void stopDoorBreaking() {
        doorBreakingPos = null;
        doorBreakProgress = 0;
    }

    private boolean canKeepDoorBreaking() {
        if (doorBreakingPos == null) return false;
        BlockState state = villager.m_9236_().m_8055_(doorBreakingPos);
        if (!(state.m_60734_() instanceof DoorBlock)) return false;
        if (state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_)) return false;
        // Stays within 3 blocks (9 is 3 squared) of the door block's centre.
        return villager.m_20275_(doorBreakingPos.m_123341_() + 0.5, doorBreakingPos.m_123342_() + 0.5, doorBreakingPos.m_123343_() + 0.5) <= 9.0;
    }

    private void maybeMine(LivingEntity target) {
        // Defer mining while door-breaking is in progress.
        // maybeBreakDoor() runs first each tick but clears doorBreakingPos
        // when the target is in line-of-sight. By checking doorBreakingPos
        // (not a chasing flag) the two systems stay in sync:
        // if the door is still being broken this tick, mining stays off.
        if (doorBreakingPos != null) {
            stopMining();
            return;
        }

        if (!CommonConfig.PSYCHO_MINE.get()) {
            stopMining();
            return;
        }

        if (miningPos != null && !canKeepMining()) {
            stopMining();
        }

        if (miningPos == null) {
            // Line of sight is required only to start on a new block; a block already being dug is
            // kept without it.
            if (CommonConfig.PSYCHO_MINE_REQUIRES_LOS.get() && !villager.m_142582_(target)) {
                stopMining();
                return;
            }

            double distanceSq = villager.m_20280_(target);
            // A new block is picked only when the target is between 2 and 6 blocks away (4 and 36
            // are those distances squared).
            if (distanceSq <= 4.0 || distanceSq > 36.0) {
                stopMining();
                return;
            }

            // Digging starts only when the villager has been stuck for ten ticks or the navigation
            // check passes.
            boolean blocked = stuckTicks >= 10 || villager.m_21573_().m_26571_();
            if (!blocked) {
                stopMining();
                return;
            }

            BlockPos candidate = findBlockToMine(target);
            if (candidate == null) {
                stopMining();
                return;
            }

            miningPos = candidate;
            miningProgress = 0.0F;
        }

        villager.m_21573_().m_26573_();

        BlockState state = villager.m_9236_().m_8055_(miningPos);
        float hardness = state.m_60800_(villager.m_9236_(), miningPos);
        // Zero hardness breaks at once; negative hardness never reaches here, because isMineable
        // rejects it.
        if (hardness <= 0.0F) {
            breakBlock();
            return;
        }

        float speed = isWooden(state) ? 4.0F : 2.0F;
        // Each tick adds speed / hardness / 100. A wooden block of hardness 2 gains 0.02 and
        // breaks after 50 ticks, while a non-wooden block of hardness 1.5 gains about 0.0133 and
        // takes 75 ticks.
        miningProgress += speed / hardness / 100.0F;

        if (swingCooldown <= 0) {
            villager.m_6674_(InteractionHand.MAIN_HAND);
            SoundType sound = state.m_60827_();
            villager.m_9236_().m_5594_(null, miningPos, sound.m_56778_(), SoundSource.HOSTILE, (sound.m_56773_() + 1.0F) / 8.0F, sound.m_56774_() * 0.5F);
            swingCooldown = 5;
        }

        // Progress 0.37 gives crack stage 3. A stage is sent, keyed by the villager's entity id,
        // only when it changes.
        int breakProgress = (int) (miningProgress * 10.0F);
        if (breakProgress != lastBreakProgress) {
            lastBreakProgress = breakProgress;
            if (villager.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_6801_(villager.m_19879_(), miningPos, breakProgress);
            }
        }

        if (miningProgress >= 1.0F) {
            breakBlock();
        }
    }

    private boolean canKeepMining() {
        if (miningPos == null) return false;
        BlockState state = villager.m_9236_().m_8055_(miningPos);
        // Rechecked every tick, so a block that was swapped out or became unmineable ends the dig.
        if (!isMineable(state, miningPos)) return false;
        // Stop once the block is more than 2 steps away horizontally, more than one level above eye
        // level, or lies more than one level below the feet, so the villager does not dig down.
        BlockPos feet = villager.m_20183_();
        if (Math.abs(miningPos.m_123341_() - feet.m_123341_()) > 2 || Math.abs(miningPos.m_123343_() - feet.m_123343_()) > 2) return false;
        Vec3 eyeVec = villager.m_146892_();
        if (miningPos.m_123342_() > BlockPos.m_274561_(eyeVec.f_82479_, eyeVec.f_82480_, eyeVec.f_82481_).m_123342_() + 1) return false;
        if (miningPos.m_123342_() < villager.m_20183_().m_123342_() - 1) return false;
        return true;
    }

    private void breakBlock() {
        if (miningPos == null) return;
        // Destroys the block with drops attributed to the villager, then clears state so the next
        // tick can pick a fresh block.
        villager.m_9236_().m_46953_(miningPos, true, villager);
        miningPos = null;
        miningProgress = 0.0F;
        lastBreakProgress = -1;
        brokeSomething = true;
    }

    private void stopMining() {
        // Sending stage -1 removes the crack overlay, but only when a stage was shown.
        if (miningPos != null && lastBreakProgress >= 0 && villager.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6801_(villager.m_19879_(), miningPos, -1);
        }
        miningPos = null;
        miningProgress = 0.0F;
        lastBreakProgress = -1;
    }

    /**
     * Uses the same rounded grid step as the door search, falling back to the villager's facing
     * when the target is straight above or below. It tries eye level, one block lower and one
     * block higher a step ahead, then eye level and one lower two steps ahead, and returns the
     * first mineable block.
     */
    private BlockPos findBlockToMine(LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - villager.m_20185_(), 0, target.m_20189_() - villager.m_20189_());
        double length = dir.m_82553_();
        int dx;
        int dz;
        if (length < 0.001) {
            Direction facing = villager.m_6350_();
            dx = facing.m_122429_();
            dz = facing.m_122431_();
        } else {
            dir = dir.m_82490_(1.0 / length);
            dx = (int) Math.round(dir.f_82479_);
            dz = (int) Math.round(dir.f_82481_);
            if (dx == 0 && dz == 0) {
                Direction facing = villager.m_6350_();
                dx = facing.m_122429_();
                dz = facing.m_122431_();
            }
        }

        Vec3 eyeVec = villager.m_146892_();
        BlockPos eye = BlockPos.m_274561_(eyeVec.f_82479_, eyeVec.f_82480_, eyeVec.f_82481_);
        BlockPos[] candidates = {
                eye.m_7918_(dx, 0, dz),
                eye.m_7918_(dx, -1, dz),
                eye.m_7918_(dx, 1, dz),
                eye.m_7918_(dx * 2, 0, dz * 2),
                eye.m_7918_(dx * 2, -1, dz * 2)
        };
        for (BlockPos pos : candidates) {
            if (isMineable(villager.m_9236_().m_8055_(pos), pos)) return pos;
        }
        return null;
    }

    /**
     * Rejects air, blocks that hold a block entity and blocks with negative hardness, then accepts
     * only wooden blocks, the four listed tags and the five listed blocks.
     */
    private boolean isMineable(BlockState state, BlockPos pos) {
        if (state.m_60795_()) return false;
        if (state.m_155947_()) return false;
        if (state.m_60800_(villager.m_9236_(), pos) < 0.0F) return false;
        return isWooden(state)
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_13089_)
                || state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_50127_);
    }

    /**
     * Matching any of these nine tags doubles the digging speed in maybeMine.
     */
    private boolean isWooden(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13055_)
                || state.m_204336_(BlockTags.f_13097_)
                || state.m_204336_(BlockTags.f_13096_)
                || state.m_204336_(BlockTags.f_13102_)
                || state.m_204336_(BlockTags.f_13092_)
                || state.m_204336_(BlockTags.f_13100_);
    }


}
