// Stand-in for Minecraft 26.3's TagValueOutput: a ValueOutput that builds a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag = new CompoundTag();

    private TagValueOutput(ProblemReporter reporter, DynamicOps<Tag> ops) {
        this.reporter = reporter;
        this.ops = ops;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        // A null registries falls back to plain NbtOps in this stub, unlike Minecraft's
        // createWithContext, which calls createSerializationContext on it and throws.
        return new TagValueOutput(reporter, registries == null ? NbtOps.INSTANCE
                : registries.createSerializationContext(NbtOps.INSTANCE));
    }

    public CompoundTag buildResult() {
        return tag;
    }

    /** Writes the encoded value, or reports the encoding error and writes nothing. */
    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<Tag> encoded = codec.encodeStart(ops, value);
        encoded.result().ifPresentOrElse(t -> tag.put(key, t),
                () -> reporter.report("Failed to store " + key + ": " + encoded.error().get().message()));
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }
}
