// Stand-in for Forge 47 for Minecraft 1.20.1: ModConfig, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.fml.config;

import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.common.ForgeConfigSpec;

/** One registered config of a mod: its spec and its TOML file (config/<modid>-<type>.toml under the run folder). */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final ForgeConfigSpec spec;
    private final String fileName;
    private CommentedFileConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.extension() + ".toml";
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    /** Host side: opens (or creates) the file in configDir, corrects it against the spec and hands it to the spec. */
    public void load(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Path file = configDir.resolve(fileName);
        if (configData == null || !configData.getNioPath().equals(file)) {
            if (configData != null) configData.close();
            configData = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        }
        reload();
    }

    /** Host side: reads the file again (fixing what is missing or out of range) and hands it to the spec. */
    public void reload() {
        configData.load();
        if (!spec.isCorrect(configData)) {
            spec.correct(configData);
            configData.save();
        }
        spec.acceptConfig(configData);
    }
}
