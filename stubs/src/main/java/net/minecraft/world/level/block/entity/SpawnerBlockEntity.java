// Stand-in for Minecraft 1.20.1: SpawnerBlockEntity, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58920_, pos, state);
    }

    public BaseSpawner m_59801_() {
        return spawner;
    }
}
