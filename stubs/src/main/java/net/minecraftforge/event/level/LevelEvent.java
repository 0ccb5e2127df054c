// Stand-in for Forge 47 for Minecraft 1.20.1: LevelEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;

public class LevelEvent extends net.minecraftforge.eventbus.api.Event {
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(LevelAccessor level) {
            super(level);
        }
    }

    /** Posted when a level is unloaded (the server stops). */
    public static class Unload extends LevelEvent {
        public Unload(LevelAccessor level) {
            super(level);
        }
    }
}
