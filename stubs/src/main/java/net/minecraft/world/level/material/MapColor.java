// Stand-in for Minecraft 26.3's MapColor: a block's colour on maps (plain values).
package net.minecraft.world.level.material;

public record MapColor(int id, int col) {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor COLOR_GREEN = new MapColor(27, 0x667F33);
}
