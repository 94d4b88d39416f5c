// Stand-in for Minecraft 26.3's FloatTag: one float value.
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public FloatTag copy() {
        return this;
    }
}
