// Stand-in for Minecraft 1.20.1: Behavior, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A brain behaviour: starts when its extra start conditions hold, runs until it times out or may no longer go on,
 * then stops.
 */
public abstract class Behavior<E extends LivingEntity> {
    public enum Status {
        STOPPED,
        RUNNING
    }

    private final int duration;
    private Status status = Status.STOPPED;
    private long endTimestamp;

    protected Behavior() {
        this(60);
    }

    protected Behavior(int duration) {
        this.duration = duration;
    }

    public Status getStatus() {
        return status;
    }

    public final boolean tryStart(ServerLevel level, E owner, long gameTime) {
        if (!checkExtraStartConditions(level, owner)) {
            return false;
        }
        status = Status.RUNNING;
        endTimestamp = gameTime + duration;
        start(level, owner, gameTime);
        return true;
    }

    public final void tickOrStop(ServerLevel level, E owner, long gameTime) {
        if (!timedOut(gameTime) && canStillUse(level, owner, gameTime)) {
            tick(level, owner, gameTime);
        } else {
            doStop(level, owner, gameTime);
        }
    }

    public final void doStop(ServerLevel level, E owner, long gameTime) {
        status = Status.STOPPED;
        stop(level, owner, gameTime);
    }

    protected boolean checkExtraStartConditions(ServerLevel level, E owner) {
        return true;
    }

    protected boolean canStillUse(ServerLevel level, E owner, long gameTime) {
        return false;
    }

    protected boolean timedOut(long gameTime) {
        return gameTime > endTimestamp;
    }

    protected void start(ServerLevel level, E owner, long gameTime) {
    }

    protected void tick(ServerLevel level, E owner, long gameTime) {
    }

    protected void stop(ServerLevel level, E owner, long gameTime) {
    }
}
