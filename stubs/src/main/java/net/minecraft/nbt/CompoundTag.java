// Stand-in for Minecraft 26.3's CompoundTag: named tags in insertion order, compared by content.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so keySet and the written file follow put order; Minecraft's
     * CompoundTag holds them in a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void putByte(String key, byte value) {
        put(key, new ByteTag(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        put(key, new IntTag(value));
    }

    public void putLong(String key, long value) {
        put(key, new LongTag(value));
    }

    public void putFloat(String key, float value) {
        put(key, new FloatTag(value));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public String getStringOr(String key, String fallback) {
        return get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return number(key) instanceof Number n ? n.intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return number(key) instanceof Number n ? n.longValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return number(key) instanceof Number n ? n.floatValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return number(key) instanceof Number n ? n.intValue() != 0 : fallback;
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return get(key) instanceof ListTag l ? l : new ListTag();
    }

    private Number number(String key) {
        return NbtOps.INSTANCE.getNumberValue(get(key) == null ? EndTag.INSTANCE : get(key)).result().orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Gives java.util.Map's "{key=value}" form, where Minecraft's CompoundTag prints SNBT with
        // key:value pairs.
        return tags.toString();
    }
}
