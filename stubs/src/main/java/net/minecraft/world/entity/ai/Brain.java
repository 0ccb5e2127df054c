// Stand-in for Minecraft 1.20.1: Brain, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai;

import com.mojang.serialization.Dynamic;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/**
 * Plain brain: memories in a map, the core activity plus one other active activity, and behaviours per
 * activity that start, tick and stop as the game runs them.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<Activity, List<Behavior<? super E>>> behaviors = new LinkedHashMap<>();
    private final Set<Activity> activeActivities = new HashSet<>(Set.of(Activity.f_37978_));
    private Activity defaultActivity = Activity.f_37979_;

    public Brain() {
        activeActivities.add(defaultActivity);
    }

    /** eraseMemory */
    public void m_21936_(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    /** hasMemoryValue */
    public boolean m_21874_(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    /** setMemory: a null value erases the memory. */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) {
            memories.remove(type);
        } else {
            memories.put(type, value);
        }
    }

    /** getMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    /** isActive */
    public boolean m_21954_(Activity activity) {
        return activeActivities.contains(activity);
    }

    /** useDefaultActivity */
    public void m_21962_() {
        m_21889_(defaultActivity);
    }

    /** removeAllBehaviors */
    public void m_147343_() {
        behaviors.clear();
    }

    // ---- host side ----

    /** The behaviours to run while the activity is active (the core activity always is). */
    public void addActivity(Activity activity, List<? extends Behavior<? super E>> list) {
        behaviors.computeIfAbsent(activity, a -> new ArrayList<>()).addAll(list);
    }

    /** setActiveActivityIfPossible: the core activity stays; the other active one is replaced. */
    public void m_21889_(Activity activity) {
        if (activeActivities.contains(activity)) {
            return;
        }
        activeActivities.clear();
        activeActivities.add(Activity.f_37978_);
        activeActivities.add(activity);
    }

    /** The active activity other than core. */
    private Activity getActiveNonCoreActivity() {
        return activeActivities.stream().filter(a -> a != Activity.f_37978_).findFirst().orElse(Activity.f_37978_);
    }

    /** tick: start the behaviours of the active activities that may start, then tick (or stop) the running ones. */
    public void m_21865_(ServerLevel level, E owner) {
        long gameTime = level.m_46467_();
        for (Map.Entry<Activity, List<Behavior<? super E>>> entry : new ArrayList<>(behaviors.entrySet())) {
            if (!activeActivities.contains(entry.getKey())) {
                continue;
            }
            for (Behavior<? super E> behavior : new ArrayList<>(entry.getValue())) {
                if (behavior.getStatus() == Behavior.Status.STOPPED) {
                    behavior.tryStart(level, owner, gameTime);
                }
            }
        }
        for (Behavior<? super E> behavior : runningBehaviors()) {
            behavior.tickOrStop(level, owner, gameTime);
        }
    }

    /** stopAll */
    public void m_21933_(ServerLevel level, E owner) {
        long gameTime = level.m_46467_();
        for (Behavior<? super E> behavior : runningBehaviors()) {
            behavior.doStop(level, owner, gameTime);
        }
    }

    /** copyWithoutBehaviors: same memories, same default activity. */
    public Brain<E> m_21973_() {
        Brain<E> copy = new Brain<>();
        copy.memories.putAll(memories);
        copy.defaultActivity = defaultActivity;
        copy.m_21889_(getActiveNonCoreActivity());
        return copy;
    }

    private List<Behavior<? super E>> runningBehaviors() {
        List<Behavior<? super E>> running = new ArrayList<>();
        for (List<Behavior<? super E>> list : behaviors.values()) {
            for (Behavior<? super E> behavior : list) {
                if (behavior.getStatus() == Behavior.Status.RUNNING) {
                    running.add(behavior);
                }
            }
        }
        return running;
    }

    /** Makes the brain of a kind of mob. */
    public static final class Provider<E extends LivingEntity> {
        private final Supplier<Brain<E>> factory;

        public Provider(Supplier<Brain<E>> factory) {
            this.factory = factory;
        }

        /** makeBrain */
        public Brain<E> m_22073_(Dynamic<?> data) {
            return factory.get();
        }
    }
}
