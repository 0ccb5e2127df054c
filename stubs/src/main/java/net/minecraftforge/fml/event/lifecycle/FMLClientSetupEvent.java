// Stand-in for Forge 47 for Minecraft 1.20.1: FMLClientSetupEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
