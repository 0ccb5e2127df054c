// Stand-in for Forge 47 for Minecraft 1.20.1: RegisterCapabilitiesEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.common.capabilities;

public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.register(type);
    }
}
