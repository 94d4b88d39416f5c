// Stand-in for Minecraft 26.3's NbtOps: codecs read and write NBT tags through it.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return new IntTag(value);
    }

    @Override
    public Tag createLong(long value) {
        return new LongTag(value);
    }

    @Override
    public Tag createFloat(float value) {
        return new FloatTag(value);
    }

    @Override
    public Tag createDouble(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        // Always a ListTag here; Minecraft's NbtOps turns a list made only of byte, int or long
        // tags into the matching array tag.
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return switch (input) {
            case ByteTag t -> DataResult.success(t.value());
            case IntTag t -> DataResult.success(t.value());
            case LongTag t -> DataResult.success(t.value());
            case FloatTag t -> DataResult.success(t.value());
            case DoubleTag t -> DataResult.success(t.value());
            default -> DataResult.error(() -> "Not a number: " + input);
        };
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsIntArray()));
        }
        // Only int tags pass here; Minecraft's NbtOps also takes a list of any number tags and
        // narrows each to int.
        if (input instanceof ListTag list && list.stream().allMatch(t -> t instanceof IntTag)) {
            return DataResult.success(list.stream().mapToInt(t -> ((IntTag) t).value()));
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream());
        }
        if (input instanceof IntArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::new));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, Tag> map = new LinkedHashMap<>();
            compound.keySet().forEach(k -> map.put(k, compound.get(k)));
            return DataResult.success(Collections.unmodifiableMap(map));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }
}
