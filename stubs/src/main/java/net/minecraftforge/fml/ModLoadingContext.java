// Stand-in for Forge 47 for Minecraft 1.20.1: ModLoadingContext, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId = "minecraft";
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Host side: the mod now being loaded. */
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    /** Host side: every config registered so far. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
