// Stand-in for Forge 47 for Minecraft 1.20.1: MinecraftForge, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game (Forge) event bus. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");
}
