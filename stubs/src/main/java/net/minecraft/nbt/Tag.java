// Stand-in for Minecraft 26.3's NBT Tag: a value of the tag tree, with structural equality.
package net.minecraft.nbt;

public interface Tag {
    /** The type id written before this tag's payload by NbtIo. */
    byte getId();

    Tag copy();
}
