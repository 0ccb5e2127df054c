// Stand-in for Minecraft 1.20.1: GoalSelector, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Runs goals as the game does: a goal starts when canUse holds and each of its flags is free or held by a
 * goal that gives way (interruptable, higher priority number); it ticks while running and stops when
 * canContinueToUse fails or another goal takes one of its flags.
 */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean m_8036_() {
            return false;
        }
    });

    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void addGoal(int priority, Goal goal) {
        m_25352_(priority, goal);
    }

    /** removeAllGoals: stops and removes every goal that the filter accepts. */
    public void m_262460_(Predicate<Goal> filter) {
        availableGoals.stream().filter(g -> filter.test(g.m_26015_())).filter(WrappedGoal::m_7620_).toList()
                .forEach(WrappedGoal::m_8041_);
        availableGoals.removeIf(g -> filter.test(g.m_26015_()));
    }

    /** tick: stop what may not go on, start what may start, then tick the running goals. */
    public void m_25373_() {
        for (WrappedGoal goal : availableGoals.toArray(new WrappedGoal[0])) {
            if (goal.m_7620_() && !goal.m_8045_()) {
                goal.m_8041_();
            }
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal goal : availableGoals.toArray(new WrappedGoal[0])) {
            if (!goal.m_7620_() && canReplaceAllFlags(goal) && goal.m_8036_()) {
                for (Goal.Flag flag : goal.m_7684_()) {
                    lockedFlags.getOrDefault(flag, NO_GOAL).m_8041_();
                    lockedFlags.put(flag, goal);
                }
                goal.m_8056_();
            }
        }
        m_186081_(true);
    }

    /** tickRunningGoals: all running goals when forced, otherwise only those that want every tick. */
    public void m_186081_(boolean force) {
        for (WrappedGoal goal : availableGoals.toArray(new WrappedGoal[0])) {
            if (goal.m_7620_() && (force || goal.m_183429_())) {
                goal.m_8037_();
            }
        }
    }

    private boolean canReplaceAllFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_7684_()) {
            if (!lockedFlags.getOrDefault(flag, NO_GOAL).m_26002_(goal)) {
                return false;
            }
        }
        return true;
    }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    /** getRunningGoals */
    public Stream<WrappedGoal> m_25386_() {
        return availableGoals.stream().filter(WrappedGoal::m_7620_);
    }
}
