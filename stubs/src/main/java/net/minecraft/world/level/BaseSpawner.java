// Stand-in for Minecraft 1.20.1: BaseSpawner, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/** A spawner's settings: which entity type it spawns (it does not spawn in the stand-in). */
public class BaseSpawner {
    private EntityType<?> entityType;

    public void m_253197_(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        this.entityType = type;
    }

    /** Host side: the entity type set. */
    public EntityType<?> entityType() {
        return entityType;
    }
}
