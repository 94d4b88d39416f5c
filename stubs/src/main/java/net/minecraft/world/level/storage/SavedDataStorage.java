// Stand-in for Minecraft 26.3's SavedDataStorage: saved data kept as gzip NBT files under a world's data folder.
package net.minecraft.world.level.storage;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Each type lives in {@code <dataDir>/<namespace>/<path>.dat} as {@code {DataVersion:int, data:{...}}}. */
public class SavedDataStorage implements AutoCloseable {
    private final Path dataDir;
    private final DataFixer fixer;
    private final DynamicOps<Tag> ops;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public SavedDataStorage(Path dataDir, DataFixer fixer, HolderLookup.Provider registries) {
        this.dataDir = dataDir;
        this.fixer = fixer;
        this.ops = registries == null ? NbtOps.INSTANCE : registries.createSerializationContext(NbtOps.INSTANCE);
    }

    /** The cached or stored value, or null when there is none. */
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type);
        // A missing file is not remembered, so each get of an absent type checks the disk again,
        // unlike vanilla, which caches the absence.
        if (cached == null) {
            cached = read(type);
            if (cached != null) {
                cache.put(type, cached);
            }
        }
        return cast(cached);
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T value) {
        cache.put(type, value);
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T value = get(type);
        if (value == null) {
            value = type.constructor().get();
            set(type, value);
        }
        return value;
    }

    /** Writes every dirty value to its file. */
    public void saveAndJoin() {
        int version = SharedConstants.getCurrentVersion().dataVersion().version();
        // Files are written one by one on the calling thread, unlike vanilla, which writes them on
        // its IO pool and then waits.
        cache.forEach((type, value) -> {
            if (!value.isDirty()) {
                return;
            }
            CompoundTag file = new CompoundTag();
            file.putInt("DataVersion", version);
            file.put("data", encode(type, value));
            Path path = pathOf(type);
            try {
                Files.createDirectories(path.getParent());
                NbtIo.writeCompressed(file, path);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save " + path, e);
            }
            value.setDirty(false);
        });
    }

    /** Saves what is dirty. */
    @Override
    public void close() {
        saveAndJoin();
    }

    private Path pathOf(SavedDataType<?> type) {
        return dataDir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    private <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData value) {
        return type.codec().encodeStart(ops, SavedDataStorage.<T>cast(value)).getOrThrow();
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path path = pathOf(type);
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            CompoundTag file = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
            int current = SharedConstants.getCurrentVersion().dataVersion().version();
            CompoundTag fixed = type.dataFixType().update(fixer, file, NbtUtils.getDataVersion(file, current), current);
            return type.codec().parse(ops, fixed.get("data") == null ? new CompoundTag() : fixed.get("data"))
                    .getOrThrow();
        } catch (IOException e) {
            // Read failures throw here, unlike vanilla, which logs them and treats the data as
            // absent.
            throw new UncheckedIOException("Could not read " + path, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> T cast(SavedData value) {
        return (T) value;
    }
}
