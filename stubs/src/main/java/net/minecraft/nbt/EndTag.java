// Stand-in for Minecraft 26.3's EndTag: the empty value of NbtOps.
package net.minecraft.nbt;

public record EndTag() implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    @Override
    public byte getId() {
        return 0;
    }

    @Override
    public EndTag copy() {
        return this;
    }
}
