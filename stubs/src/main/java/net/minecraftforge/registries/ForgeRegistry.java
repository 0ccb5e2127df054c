// Stand-in for Forge 47 for Minecraft 1.20.1: ForgeRegistry, the host's registry (ids to entries, both ways).
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final String defaultKey;
    private final Supplier<Map<String, ? extends V>> vanilla;
    private final Map<String, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean bootstrapped;

    /**
     * @param defaultKey entry returned for unknown ids, as the game's defaulted registries do (null: none)
     * @param vanilla    the game's own entries by id, added on first use
     */
    public ForgeRegistry(String name, String defaultKey, Supplier<Map<String, ? extends V>> vanilla) {
        this.name = new ResourceLocation(name);
        this.defaultKey = defaultKey;
        this.vanilla = vanilla;
    }

    private synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        vanilla.get().forEach((id, value) -> {
            String full = id.contains(":") ? id : "minecraft:" + id;
            if (!byId.containsKey(full) && !byValue.containsKey(value)) register(new ResourceLocation(full), value);
        });
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        String id = key.toString();
        if (byId.containsKey(id)) throw new IllegalArgumentException("Duplicate registration " + id + " in " + name);
        if (byValue.containsKey(value)) throw new IllegalArgumentException("The object " + value + " has been registered twice in " + name);
        byId.put(id, value);
        byValue.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        bootstrap();
        return byId.containsKey(key.toString());
    }

    @Override
    public V getValue(ResourceLocation key) {
        bootstrap();
        V value = byId.get(key.toString());
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(V value) {
        bootstrap();
        return byValue.get(value);
    }

    /** Host side: entries registered under a namespace (for the loader's summary). */
    public long count(String namespace) {
        return byId.keySet().stream().filter(id -> id.startsWith(namespace + ":")).count();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
