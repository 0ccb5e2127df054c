// Stand-in for Forge 47 for Minecraft 1.20.1: CapabilityManager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) get(token.getType());
    }

    static Capability<?> get(String name) {
        return CAPABILITIES.computeIfAbsent(name, Capability::new);
    }

    /** Host side: marks a capability registered (RegisterCapabilitiesEvent). */
    static void register(Class<?> type) {
        Capability<?> cap = get(type.getName());
        if (cap.isRegistered()) throw new IllegalStateException("Cannot register a capability implementation multiple times : " + type.getName());
        cap.setRegistered();
    }
}
