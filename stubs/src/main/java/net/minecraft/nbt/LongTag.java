// Stand-in for Minecraft 26.3's LongTag: one long value.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public LongTag copy() {
        return this;
    }
}
