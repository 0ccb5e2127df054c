// Stand-in for Forge 47 for Minecraft 1.20.1: ModList, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.fml;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The loaded mods: those the loader found, plus the ids named by the system property {@code mods} (comma list). */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (loaded.contains(modId)) return true;
        String others = System.getProperty("mods", "");
        return Arrays.stream(others.split(",")).map(String::trim).anyMatch(modId::equals);
    }

    /** Host side: the loader adds each mod it constructs. */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }
}
