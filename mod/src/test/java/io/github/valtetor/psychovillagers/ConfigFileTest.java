/*
 * Checks the common TOML config end to end: loadMods on an empty temp directory writes the
 * defaults, and each test then edits a copy of that text into a second directory and loads again.
 * Each load replaces what the static CommonConfig values return, so every assertion reads the
 * directory loaded last. The migration cases set config_version back to 1 and check both the
 * values read back and the rewritten file.
 */
package io.github.valtetor.psychovillagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraftforge.fml.StandInLoader;

/** The common config file, as ModMain registers CommonConfig's spec. */
class ConfigFileTest {

    private static Path file(Path dir) {
        return dir.resolve("config/psycho_villagers-common.toml");
    }

    @Test
    void firstStartWritesDefaultsAndEditedValuesAreReadBack(@TempDir Path first, @TempDir Path second) throws Exception {
        StandInLoader.loadMods(first, false);
        String written = Files.readString(file(first));
        assertTrue(written.contains("psychoChance = 0.1"), written);
        assertTrue(written.contains("#A chance of a villager to be a psycho."), written);
        assertEquals(0.1, CommonConfig.PSYCHO_CHANCE.get());

        // The second directory starts empty, so its config folder is created before the edited
        // copy goes in.
        Files.createDirectories(file(second).getParent());
        // Text replacement needs the written defaults to hold these exact lines; if they don't,
        // the copy is unchanged and the asserts below fail.
        Files.writeString(file(second), written.replace("psychoChance = 0.1", "psychoChance = 0.35")
                .replace("coordinatedPsychos = false", "coordinatedPsychos = true"));
        StandInLoader.loadMods(second, false);
        assertEquals(0.35, CommonConfig.PSYCHO_CHANCE.get());
        assertTrue(CommonConfig.COORDINATED_PSYCHOS.get());
    }

    @Test
    void oldConfigVersionIsMigratedAndSaved(@TempDir Path first, @TempDir Path old) throws Exception {
        StandInLoader.loadMods(first, false);
        String defaults = Files.readString(file(first));
        // Downgrades to version 1 with type weights 0.8, 0.1, 0.1 and urge chance 0.3;
        // replaceFirst changes only the first line matching each key, whatever its default number.
        String v1 = defaults.replace("config_version = 3", "config_version = 1")
                .replaceFirst("normal = [0-9.]+", "normal = 0.8")
                .replaceFirst("mimic = [0-9.]+", "mimic = 0.1")
                .replaceFirst("kidnapper = [0-9.]+", "kidnapper = 0.1")
                .replace("urgeToAttackPlayerChance = 0.05", "urgeToAttackPlayerChance = 0.3");
        Files.createDirectories(file(old).getParent());
        Files.writeString(file(old), v1);

        StandInLoader.loadMods(old, false);

        // After the load the version is 3, and those values read back as 0.6, 0.2, 0.2 and 0.05.
        assertEquals(3, CommonConfig.CONFIG_VERSION.get());
        assertEquals(0.6, CommonConfig.PSYCHO_TYPE_NORMAL_WEIGHT.get());
        assertEquals(0.2, CommonConfig.PSYCHO_TYPE_MIMIC_WEIGHT.get());
        assertEquals(0.2, CommonConfig.PSYCHO_TYPE_KIDNAPPER_WEIGHT.get());
        assertEquals(0.05, CommonConfig.RANDOM_URGE_ATTACK_PLAYER.get());
        // The migrated values are also written back to the file, not only held in memory.
        String saved = Files.readString(file(old));
        assertTrue(saved.contains("config_version = 3"), saved);
        assertTrue(saved.contains("urgeToAttackPlayerChance = 0.05"), saved);
    }

    @Test
    void customWeightsSurviveMigration(@TempDir Path first, @TempDir Path old) throws Exception {
        StandInLoader.loadMods(first, false);
        String v1 = Files.readString(file(first)).replace("config_version = 3", "config_version = 1")
                .replaceFirst("mimic = [0-9.]+", "mimic = 0.5");
        Files.createDirectories(file(old).getParent());
        Files.writeString(file(old), v1);

        StandInLoader.loadMods(old, false);

        // Mimic set to 0.5 is still read after the version moves to 3.
        assertEquals(0.5, CommonConfig.PSYCHO_TYPE_MIMIC_WEIGHT.get());
        assertEquals(3, CommonConfig.CONFIG_VERSION.get());
    }
}
