// Stand-in for Minecraft 26.3's NbtUtils: the members this mod calls, written from its callers.
package net.minecraft.nbt;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** The int {@code DataVersion} entry, or {@code defaultValue} when there is none. */
    public static int getDataVersion(CompoundTag tag, int defaultValue) {
        return tag.getIntOr("DataVersion", defaultValue);
    }
}
