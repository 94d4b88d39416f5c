// Stand-in for Minecraft 26.3's DoubleTag: one double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }
}
