/*
 * Helps a chasing or stalking villager get past obstacles on each tick call. It destroys a boat it
 * is riding, jumps up steps or over gaps, hammers on doors when it cannot see the target, climbs
 * or walks to ladders, and slowly mines certain blocks toward the target. tick is the only entry
 * point and runs the helpers in a fixed order. Door breaking and ladder handling come before
 * mining, because maybeMine reads doorBreakingPos and climbIntent set earlier in the same tick.
 * Mining and door progress, cooldowns and the stuck counter persist between ticks until reset
 * clears them.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.vehicle.Boat;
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
     * Fixed at construction. Such a copy may break doors whatever the door-break config says, and
     * it never mines.
     */
    private final boolean labyrinthCopy;

    /**
     * Null while idle. miningProgress accumulates each tick and the block breaks once it reaches
     * 1.0.
     */
    private BlockPos miningPos;
    private float miningProgress;
    /**
     * swingCooldown counts down once per tick in tick and is set to 5 after a swing. breakCooldown
     * is set to 20 after a break and counts down only inside maybeMine.
     */
    private int swingCooldown;
    private int breakCooldown;
    /**
     * -1 means no crack stage has been sent for the current block, so stopMining has nothing to
     * clear.
     */
    private int lastBreakProgress = -1;

    /**
     * Always the lower half of the door, kept stable by findDoorToBreak.
     */
    private BlockPos doorBreakingPos;
    private int doorBreakProgress;
    /**
     * Counts hits across doors; stopDoorBreaking leaves it alone, so only reset returns it to
     * zero.
     */
    private int doorHitCount;

    private Vec3 lastPos = Vec3.f_82478_;
    /**
     * Number of consecutive ticks in which the villager moved less than 0.03 blocks.
     */
    private int stuckTicks;

    /**
     * Per-tick result, set by the boat branch, breakDoor and breakBlock, and returned by tick.
     */
    private boolean brokeSomething;
    /** True while we are actively trying to climb to/along a ladder; mining is skipped for that tick. */
    private boolean climbIntent;

    public PsychoTraversal(Villager villager) {
        this.villager = villager;
        this.labyrinthCopy = LabyrinthCopy.isCopy(villager);
    }

    /**
     * Should be called every tick while the villager is in chase or stalk mode.
     *
     * @return true if a block was broken (boat, mining or door breaking).
     */
    public boolean tick(LivingEntity target, boolean chasing, boolean stalking) {
        // Both flags describe only the current tick, so they are cleared before any helper can set
        // them.
        brokeSomething = false;
        climbIntent = false;

        // Dropping out of both modes, or losing the target, clears all progress so nothing resumes
        // later.
        if ((!chasing && !stalking) || target == null) {
            reset();
            return false;
        }

        // Break the boat so the villager regains control. This is independent of the break/climb toggles.
        Entity vehicle = villager.m_20202_();
        if (vehicle instanceof Boat) {
            // The position is captured before the boat is removed, so the effects and sound play
            // where it was.
            BlockPos boatPos = vehicle.m_20183_();

            if (vehicle.m_9236_() instanceof ServerLevel serverLevel)
                serverLevel.m_46796_(2001, boatPos, Block.m_49956_(Blocks.f_50705_.m_49966_()));

            // Pitch is 1.0 plus 0.2 times the difference of two random floats in [0,1), giving a
            // value between 0.8 and 1.2; a difference of 0.5 gives 1.1.
            vehicle.m_9236_().m_5594_(null, boatPos, SoundEvents.f_12601_, SoundSource.HOSTILE, 1.0f,
                    (villager.m_217043_().m_188501_() - villager.m_217043_().m_188501_()) * 0.2f + 1.0f);
            vehicle.m_20153_();
            vehicle.m_146870_();
            brokeSomething = true;
        }

        // Decremented here rather than in maybeMine, so the swing rhythm keeps counting even on
        // ticks that return early from mining.
        if (swingCooldown > 0) swingCooldown--;

        // Track movement for stuck detection.
        Vec3 pos = villager.m_20182_();
        // 0.0009 is 0.03 squared, so any move shorter than 0.03 blocks counts as standing still.
        if (pos.m_82557_(lastPos) < 0.0009) stuckTicks++;
        else stuckTicks = 0;
        lastPos = pos;

        // Jumps and door attacks happen only while chasing; stalking abandons any door in
        // progress.
        if (chasing) {
            maybeJump(target);
            maybeBreakDoor(target);
        } else {
            stopDoorBreaking();
        }

        // Climbing every tick (including stalking): see/reach a target high up via ladders.
        maybeClimbLadder(target);

        // Must run after maybeClimbLadder, which sets climbIntent, and after maybeBreakDoor, which
        // sets doorBreakingPos; maybeMine stands down when either is set.
        maybeMine(target, stalking);

        return brokeSomething;
    }

    /**
     * Unlike stopDoorBreaking, this also zeroes doorHitCount. swingCooldown and lastPos are kept.
     */
    public void reset() {
        stopMining();
        stopDoorBreaking();
        doorHitCount = 0;
        stuckTicks = 0;
        climbIntent = false;
        breakCooldown = 0;
    }

    private void maybeJump(LivingEntity target) {
        if (!CommonConfig.PSYCHO_JUMP.get()) return;
        if (!villager.m_20096_()) return;

        // dy is the target's height above the villager. horizontalSq measures distance at the
        // villager's own height, so it is purely horizontal.
        double dy = target.m_20186_() - villager.m_20186_();
        double horizontalSq = villager.m_20275_(target.m_20185_(), villager.m_20186_(), target.m_20189_());

        // Jump up toward a target standing on the block above (staircase).
        if (dy >= 1.0 && dy <= 3.0 && horizontalSq <= 1.5 * 1.5) {
            // Staircase case: the target is 1 to 3 blocks higher and within 1.5 blocks
            // horizontally, which is 2.25 squared.
            villager.m_21569_().m_24901_();
            return;
        }

        // Jump across a short gap toward the target on the same level.
        if (dy >= -1.0 && horizontalSq > 1.0 && horizontalSq <= 12.0 * 12.0) {
            // Gap case: the target is at most one block lower and between 1 and 12 blocks away
            // horizontally (1 to 144 squared). A target 5 blocks away (25) qualifies, but the
            // villager only jumps if isGapAhead finds a landing.
            if (isGapAhead(target))
                villager.m_21569_().m_24901_();
        }
    }

    private boolean isGapAhead(LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - villager.m_20185_(), 0, target.m_20189_() - villager.m_20189_());
        double length = dir.m_82553_();
        // Guards the normalisation below against dividing by a near-zero length when the target is
        // straight above or below.
        if (length < 0.001) return false;
        dir = dir.m_82490_(1.0 / length);

        Level level = villager.m_9236_();
        int feetY = villager.m_20183_().m_123342_();

        boolean gap = false;
        // Samples the floor one block under the feet at 1 to 4 blocks along the direction. A
        // non-empty floor, then empty, then non-empty returns true at the fourth sample. A floor
        // that stays empty after the gap returns false, so the villager never jumps into a drop
        // with no landing.
        for (int i = 1; i <= 4; i++) {
            int x = (int) Math.floor(villager.m_20185_() + dir.f_82479_ * i);
            int z = (int) Math.floor(villager.m_20189_() + dir.f_82481_ * i);
            boolean solid = !level.m_46859_(new BlockPos(x, feetY - 1, z));
            if (!gap) {
                if (!solid) gap = true;
            } else if (solid) {
                return true; // gap followed by solid ground within jump reach
            }
        }
        return false;
    }

    private void maybeBreakDoor(LivingEntity target) {
        // With the feature off, any door in progress is dropped as well.
        if (!labyrinthCopy && !CommonConfig.PSYCHO_DOOR_BREAK.get()) {
            stopDoorBreaking();
            return;
        }

        // An ongoing attempt ends if the door is gone, has its boolean property set, is over 3
        // blocks away, or the target has come into view.
        if (doorBreakingPos != null && (!canKeepDoorBreaking() || villager.m_142582_(target)))
            stopDoorBreaking();

        if (doorBreakingPos == null) {
            // A new door is picked only while the target is out of sight.
            if (villager.m_142582_(target)) return;
            BlockPos doorPos = findDoorToBreak(target);
            if (doorPos == null) return;
            doorBreakingPos = doorPos;
            doorBreakProgress = 0;
        }

        BlockPos doorPos = doorBreakingPos;
        doorBreakProgress++;
        villager.m_21573_().m_26573_();

        // Progress rises every tick but only every sixth tick is a hit: ticks 6, 12, 18 and so on.
        if (doorBreakProgress % 6 != 0) return;

        villager.m_6674_(InteractionHand.MAIN_HAND);
        // The hit sound depends on a static DoorBlock test at the door position.
        SoundEvent hitSound = DoorBlock.m_52745_(villager.m_9236_(), doorPos)
                ? SoundEvents.f_12599_ : SoundEvents.f_12600_;
        villager.m_9236_().m_5594_(null, doorPos, hitSound, SoundSource.HOSTILE, 1.0f,
                (villager.m_217043_().m_188501_() - villager.m_217043_().m_188501_()) * 0.2f + 1.0f);
        doorHitCount++;

        // Eventually a hit smashes the door; it is destroyed without dropping.
        if (doorHitCount > 2 && villager.m_217043_().m_188501_() < 0.14f) {
            breakDoor(doorPos);
            stopDoorBreaking();
        }
    }

    private BlockPos findDoorToBreak(LivingEntity target) {
        Vec3 dir = new Vec3(target.m_20185_() - villager.m_20185_(), 0, target.m_20189_() - villager.m_20189_());
        double length = dir.m_82553_();
        if (length < 0.001) return null;
        dir = dir.m_82490_(1.0 / length);

        // Rounding the unit vector gives a one-block step. A target along +x gives (1,0), and one
        // at 45 degrees gives (0.707, 0.707), which rounds to the diagonal step (1,1).
        int dx = (int) Math.round(dir.f_82479_);
        int dz = (int) Math.round(dir.f_82481_);
        if (dx == 0 && dz == 0) {
            Direction facing = villager.m_6350_();
            dx = facing.m_122429_();
            dz = facing.m_122431_();
        }

        BlockPos feet = villager.m_20183_();
        // Six cells are checked in order: feet and head height at the villager's own position,
        // then one and two steps ahead. The first matching door wins.
        BlockPos[] scan = new BlockPos[]{
                feet,
                feet.m_7494_(),
                feet.m_7918_(dx, 0, dz),
                feet.m_7918_(dx, 1, dz),
                feet.m_7918_(dx * 2, 0, dz * 2),
                feet.m_7918_(dx * 2, 1, dz * 2)
        };

        for (BlockPos pos : scan) {
            BlockState state = villager.m_9236_().m_8055_(pos);
            // Only doors whose boolean property is present and false are chosen. The same property
            // being true ends an ongoing attempt in canKeepDoorBreaking.
            if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_)
                    && !state.m_61143_(DoorBlock.f_52727_))
                // Always return the lower half so doorBreakingPos stays stable; breakDoor removes the full door.
                return state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        }
        return null;
    }

    private void breakDoor(BlockPos pos) {
        Level level = villager.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Re-reads the block because the door may have changed since it was chosen.
        if (!(state.m_60734_() instanceof DoorBlock)) return;

        if (DoorBlock.m_52745_(level, pos))
            level.m_5594_(null, pos, SoundEvents.f_12601_, SoundSource.HOSTILE, 1.0f,
                    (villager.m_217043_().m_188501_() - villager.m_217043_().m_188501_()) * 0.2f + 1.0f);
        if (level instanceof ServerLevel serverLevel)
            serverLevel.m_46796_(2001, pos, Block.m_49956_(state));

        // Both halves are removed without drops. Each one is re-checked before removal, since
        // removing one half may already have removed the other.
        BlockPos lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        for (BlockPos half : new BlockPos[]{lower, lower.m_7494_()})
            if (level.m_8055_(half).m_60734_() instanceof DoorBlock)
                level.m_46953_(half, false, villager);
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
        // The door must stay within 3 blocks of the villager, measured to the block's centre (9
        // squared).
        return villager.m_20275_(doorBreakingPos.m_123341_() + 0.5, doorBreakingPos.m_123342_() + 0.5, doorBreakingPos.m_123343_() + 0.5) <= 9.0;
    }

    private void maybeClimbLadder(LivingEntity target) {
        if (!CommonConfig.PSYCHO_CLIMB_LADDERS.get()) return;

        // This branch handles a villager already on a climbable block. It always returns, so the
        // ladder search below never runs in the same tick.
        if (villager.m_6147_()) {
            climbIntent = true;
            Vec3 toTarget = new Vec3(target.m_20185_() - villager.m_20185_(), 0,
                    target.m_20189_() - villager.m_20189_());
            // Horizontal push toward the target, 0.25 long. If the target is directly overhead the
            // push is zero, so the villager goes straight up.
            if (toTarget.m_82556_() > 0.001) toTarget = toTarget.m_82541_().m_82490_(0.25);
            else toTarget = Vec3.f_82478_;

            // At the top of the ladder hop off toward the target, otherwise keep climbing up.
            BlockPos above = villager.m_20183_().m_7494_();
            // If the block above the feet no longer carries the tag, the villager is at the top
            // and is launched with 0.42 upward and the 0.25 horizontal push.
            boolean ladderContinues = villager.m_9236_().m_8055_(above).m_204336_(BlockTags.f_13082_);
            if (!ladderContinues) {
                villager.m_21573_().m_26573_();
                villager.m_20334_(toTarget.f_82479_, 0.42, toTarget.f_82481_);
            } else if (target.m_20186_() - villager.m_20186_() > 0.5) {
                villager.m_21573_().m_26573_();
                villager.m_21569_().m_24901_();
            }
            return;
        }

        // When not on a ladder, the villager only looks for one if the target is at least a block
        // higher.
        if (target.m_20186_() - villager.m_20186_() < 1.0) return;

        BlockPos ladder = findClimbableToward(target);
        if (ladder != null) {
            climbIntent = true;
            // Walks to the horizontal centre of the found block at speed 1.0 and sets climbIntent
            // so mining waits.
            villager.m_21573_().m_26519_(ladder.m_123341_() + 0.5, ladder.m_123342_(), ladder.m_123343_() + 0.5, 1.0);
        }
    }

    private BlockPos findClimbableToward(LivingEntity target) {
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

        BlockPos feet = villager.m_20183_();
        // Nine cells are checked: 1 to 3 steps ahead, each at one below, level with and one above
        // the feet. Nearer and lower cells come first.
        for (int i = 1; i <= 3; i++)
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos pos = feet.m_7918_(dx * i, dy, dz * i);
                if (villager.m_9236_().m_8055_(pos).m_204336_(BlockTags.f_13082_)) return pos;
            }
        return null;
    }

    private void maybeMine(LivingEntity target, boolean stalking) {
        // Every early exit calls stopMining, which clears progress and the crack overlay. Mining
        // that is interrupted starts again from zero.
        if (labyrinthCopy) {
            stopMining();
            return;
        }
        if (doorBreakingPos != null) {
            stopMining();
            return;
        }
        if (villager.m_6147_()) {
            stopMining();
            return;
        }
        // While trying to climb to/along a ladder, don't mine.
        if (climbIntent) {
            stopMining();
            return;
        }
        if (!CommonConfig.PSYCHO_MINE.get()) {
            stopMining();
            return;
        }
        // Reached only once the guards above pass, so the cooldown does not count down while
        // breaking doors or climbing.
        if (breakCooldown > 0) {
            breakCooldown--;
            stopMining();
            return;
        }

        // A block that stops qualifying is dropped before a new one is looked for in the same
        // tick.
        if (miningPos != null && !canKeepMining()) stopMining();

        if (miningPos == null) {
            // Start mining only with line of sight (if configured), within range and when movement is blocked.
            if (CommonConfig.PSYCHO_MINE_REQUIRES_LOS.get() && !villager.m_142582_(target)) {
                stopMining();
                return;
            }

            double distanceSq = villager.m_20280_(target);
            // While chasing, a new block is picked only when the target is between 2 and 6 blocks
            // away (4 to 36 squared). Stalking skips this range check.
            if (!stalking && (distanceSq <= 4.0 || distanceSq > 36.0)) {
                stopMining();
                return;
            }

            // Counts as blocked after 10 still ticks, or when the navigation check on this line is
            // true.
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
            miningProgress = 0.0f;
        }

        villager.m_21573_().m_26573_();

        BlockState state = villager.m_9236_().m_8055_(miningPos);
        float hardness = state.m_60800_(villager.m_9236_(), miningPos);
        // Instantly breakable blocks.
        if (hardness <= 0.0f) {
            breakBlock();
            return;
        }

        // Wooden blocks break twice as fast.
        float speed = isWooden(state) ? 4.0f : 2.0f;
        // A block of hardness 2 gains 2/2/100 = 0.01 per tick and breaks after 100 ticks. If it is
        // wooden it gains 0.02 per tick and breaks after 50 ticks.
        miningProgress += (speed / hardness) / 100.0f;

        // One swing and sound every 5 ticks. Volume is the block's volume plus one, divided by 8,
        // and pitch is halved.
        if (swingCooldown <= 0) {
            villager.m_6674_(InteractionHand.MAIN_HAND);
            SoundType sound = state.m_60827_();
            villager.m_9236_().m_5594_(null, miningPos, sound.m_56778_(), SoundSource.HOSTILE,
                    (sound.m_56773_() + 1.0f) / 8.0f, sound.m_56774_() * 0.5f);
            swingCooldown = 5;
        }

        // Crack stage is progress times ten, cut to an integer, so 0.37 becomes stage 3. It is
        // sent only when the stage changes.
        int breakProgress = (int) (miningProgress * 10.0f);
        if (breakProgress != lastBreakProgress) {
            lastBreakProgress = breakProgress;
            if (villager.m_9236_() instanceof ServerLevel serverLevel)
                serverLevel.m_6801_(villager.m_19879_(), miningPos, breakProgress);
        }

        if (miningProgress >= 1.0f) breakBlock();
    }

    private boolean canKeepMining() {
        if (miningPos == null) return false;
        BlockState state = villager.m_9236_().m_8055_(miningPos);
        if (!isMineable(state, miningPos)) return false;
        // Stop once the block is more than 3 blocks away (9 squared) or more than one level below
        // the feet.
        if (villager.m_20275_(miningPos.m_123341_() + 0.5, miningPos.m_123342_() + 0.5, miningPos.m_123343_() + 0.5) > 9.0) return false;
        // Don't keep digging below the villager's feet.
        if (miningPos.m_123342_() < villager.m_20183_().m_123342_() - 1) return false;
        return true;
    }

    private void breakBlock() {
        if (miningPos == null) return;
        BlockState broken = villager.m_9236_().m_8055_(miningPos);
        // Keep drops, except for doors.
        boolean drop = !(broken.m_60734_() instanceof DoorBlock);
        // The state is read before destroying the block so the glass check below still sees what
        // was broken.
        villager.m_9236_().m_46953_(miningPos, drop, villager);

        // Propagate glass breaking to adjacent glass blocks.
        if (isGlass(broken)) breakNeighborGlass(miningPos);

        miningPos = null;
        miningProgress = 0.0f;
        lastBreakProgress = -1;
        brokeSomething = true;
        // Mining waits 20 maybeMine calls before the next block, counted in maybeMine.
        breakCooldown = 20;
    }

    /** Breaks glass blocks directly touching a broken glass block. */
    private void breakNeighborGlass(BlockPos pos) {
        // Checks only the six face neighbours, with drops kept. The call is not recursive, so
        // glass two blocks away survives.
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = pos.m_7918_(dir.m_122429_(), dir.m_122430_(), dir.m_122431_());
            BlockState state = villager.m_9236_().m_8055_(neighbor);
            if (!isGlass(state) || state.m_155947_() || state.m_60800_(villager.m_9236_(), neighbor) < 0.0f) continue;
            villager.m_9236_().m_46953_(neighbor, true, villager);
        }
    }

    private static boolean isGlass(BlockState state) {
        // Matches exactly two block types.
        return state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_);
    }

    private void stopMining() {
        // Sending stage -1 clears the overlay, but only if a stage was actually sent for this
        // block.
        if (miningPos != null && lastBreakProgress >= 0 && villager.m_9236_() instanceof ServerLevel serverLevel)
            serverLevel.m_6801_(villager.m_19879_(), miningPos, -1);
        miningPos = null;
        miningProgress = 0.0f;
        lastBreakProgress = -1;
    }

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

        // All candidates are relative to the block holding the eyes, so the scan follows the
        // villager's head rather than its feet.
        Vec3 eyeVec = villager.m_146892_();
        BlockPos eye = BlockPos.m_274561_(eyeVec.f_82479_, eyeVec.f_82480_, eyeVec.f_82481_);

        // Facing scan — front, slightly below and slightly above the eyes.
        BlockPos atEye = eye.m_7918_(dx, 0, dz);
        BlockPos belowEye = eye.m_7918_(dx, -1, dz);
        BlockPos aboveEye = eye.m_7918_(dx, 1, dz);
        // Checked in order: in front at eye height, one below, then one above. The first mineable
        // cell is chosen.
        for (BlockPos pos : new BlockPos[]{atEye, belowEye, aboveEye})
            if (isMineable(villager.m_9236_().m_8055_(pos), pos)) return pos;

        // Two steps ahead at eye height — only when the block right in front is passable.
        BlockPos twoAheadEye = eye.m_7918_(dx * 2, 0, dz * 2);
        // The cell two steps ahead is only considered if the cell in front is not obstructed and
        // the target cell is within 3 blocks.
        if (!isObstructed(atEye) && isMineable(villager.m_9236_().m_8055_(twoAheadEye), twoAheadEye)
                && villager.m_20275_(twoAheadEye.m_123341_() + 0.5, twoAheadEye.m_123342_() + 0.5, twoAheadEye.m_123343_() + 0.5) <= 9.0)
            return twoAheadEye;

        BlockPos twoAheadBelow = eye.m_7918_(dx * 2, -1, dz * 2);
        // Has no distance check here; canKeepMining applies the 3-block limit from the next tick
        // on.
        if (!isObstructed(belowEye) && isMineable(villager.m_9236_().m_8055_(twoAheadBelow), twoAheadBelow))
            return twoAheadBelow;

        return null;
    }

    private boolean isObstructed(BlockPos pos) {
        return villager.m_9236_().m_8055_(pos).m_60815_();
    }

    private boolean isMineable(BlockState state, BlockPos pos) {
        // Air, block entities and blocks with negative hardness are never mined. Anything else
        // must match the allowlist below.
        if (state.m_60795_()) return false;
        // Never target block entities or unbreakable blocks.
        if (state.m_155947_()) return false;
        if (state.m_60800_(villager.m_9236_(), pos) < 0.0f) return false;

        return isWooden(state)
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_13089_)
                || state.m_204336_(BlockTags.f_198156_)
                || state.m_204336_(BlockTags.f_144279_)
                || state.m_204336_(BlockTags.f_13047_)
                || isGlass(state)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_)
                || isSandstone(state)
                || state.m_60713_(Blocks.f_50652_)
                || state.m_60713_(Blocks.f_50079_);
    }
    
    /**
     * True for any of a fixed list of twenty block types.
     */
    private boolean isSandstone(BlockState state) {
        return state.m_60713_(Blocks.f_50062_) || state.m_60713_(Blocks.f_50063_)
                || state.m_60713_(Blocks.f_50064_) || state.m_60713_(Blocks.f_50471_)
                || state.m_60713_(Blocks.f_50263_) || state.m_60713_(Blocks.f_50406_)
                || state.m_60713_(Blocks.f_50613_) || state.m_60713_(Blocks.f_50407_)
                || state.m_60713_(Blocks.f_50636_) || state.m_60713_(Blocks.f_50649_)
                || state.m_60713_(Blocks.f_50394_) || state.m_60713_(Blocks.f_50395_)
                || state.m_60713_(Blocks.f_50396_) || state.m_60713_(Blocks.f_50473_)
                || state.m_60713_(Blocks.f_50397_) || state.m_60713_(Blocks.f_50467_)
                || state.m_60713_(Blocks.f_50606_) || state.m_60713_(Blocks.f_50468_)
                || state.m_60713_(Blocks.f_50630_) || state.m_60713_(Blocks.f_50644_);
    }

    /**
     * True for any of nine block tags. A match also doubles mining speed in maybeMine.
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
