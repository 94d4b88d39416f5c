// Stand-in for Minecraft 26.3's NbtAccounter: a read budget; this stand-in never limits reads.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        // Minecraft's unlimited accounter still caps nesting depth; this stub caps nothing.
        return new NbtAccounter();
    }
}
