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
        if (!m_6114_(level, owner)) {
            return false;
        }
        status = Status.RUNNING;
        endTimestamp = gameTime + duration;
        start(level, owner, gameTime);
        return true;
    }

    public final void tickOrStop(ServerLevel level, E owner, long gameTime) {
        if (!timedOut(gameTime) && m_6737_(level, owner, gameTime)) {
            tick(level, owner, gameTime);
        } else {
            doStop(level, owner, gameTime);
        }
    }

    public final void doStop(ServerLevel level, E owner, long gameTime) {
        status = Status.STOPPED;
        stop(level, owner, gameTime);
    }

    /** checkExtraStartConditions */
    protected boolean m_6114_(ServerLevel level, E owner) {
        return true;
    }

    /** canStillUse */
    protected boolean m_6737_(ServerLevel level, E owner, long gameTime) {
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
