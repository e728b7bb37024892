// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, kept in memory (saving keeps the NBT).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** The data under this name: cached, else read back from what was saved, else made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = factory.deserializer().apply(saved.get(name).copy(), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** The storage of a server started again on the same world: it reads back what the previous one saved, as it would find the files of its data folder. */
    public void readSavedFrom(DimensionDataStorage previous) {
        saved.putAll(previous.saved);
    }

    /** Writes every dirty entry's NBT into this storage's in-memory save and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}
