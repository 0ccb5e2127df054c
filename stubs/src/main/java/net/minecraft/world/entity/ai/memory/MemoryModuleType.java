// Stand-in for Minecraft 1.20.1: MemoryModuleType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.pathfinder.Path;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> f_26359_ = new MemoryModuleType<>("home");
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");
    /** look_target: holds a position tracker in the game; here it is only set and erased. */
    public static final MemoryModuleType<Object> f_26371_ = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<LivingEntity> f_26374_ = new MemoryModuleType<>("interaction_target");
    public static final MemoryModuleType<AgeableMob> f_26375_ = new MemoryModuleType<>("breed_target");
    public static final MemoryModuleType<Path> f_26377_ = new MemoryModuleType<>("path");
    public static final MemoryModuleType<BlockPos> f_26380_ = new MemoryModuleType<>("nearest_bed");
    public static final MemoryModuleType<DamageSource> f_26381_ = new MemoryModuleType<>("hurt_by");
    public static final MemoryModuleType<LivingEntity> f_26382_ = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<LivingEntity> f_26323_ = new MemoryModuleType<>("nearest_hostile");

    private final String name;

    /**
     * The game builds each memory type with an optional codec for saving and registers it; this
     * stub keeps only a name, with no codec and no registry.
     */
    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
