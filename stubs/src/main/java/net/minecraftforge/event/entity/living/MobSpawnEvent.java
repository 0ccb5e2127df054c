// Stand-in for Forge 47 for Minecraft 1.20.1: MobSpawnEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends net.minecraftforge.event.entity.EntityEvent {
    private final Level level;

    public MobSpawnEvent(Mob mob, Level level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Posted when a mob that spawned (naturally, from a spawner or egg, or by /summon) is set up (the game's
     * finalizeSpawn); canceled: it is not set up.
     */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;

        public FinalizeSpawn(Mob mob, Level level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }
    }
}
