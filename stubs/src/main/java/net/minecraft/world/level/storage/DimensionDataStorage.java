// Stand-in for Minecraft 1.20.1: DimensionDataStorage, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's SavedData by name, read from and written to <dataFolder>/<name>.dat. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }

    /** The data by name: cached, else read from its file, else made new (and kept). */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data == null) {
            data = create.get();
            m_164855_(name, data);
        }
        return data;
    }

    /** The data by name: cached, else read from its file; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        File f = file(name);
        if (!f.exists()) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(f);
            T data = load.apply(root.m_128469_("data"));
            cache.put(name, data);
            return data;
        } catch (IOException | RuntimeException e) {
            System.out.println("Error loading saved data: " + name + ": " + e);
            return null;
        }
    }

    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty data to its file. */
    public void m_78151_() {
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }

    /** Host side: the folder the files live in. */
    public File folder() {
        return dataFolder;
    }
}
