// Stand-in for Minecraft 26.3's SoundType: a block's sound set (plain values; the stand-in plays no sound).
package net.minecraft.world.level.block;

/**
 * Only volume and pitch here; Minecraft's SoundType also carries break, step, place, hit and fall
 * sounds.
 */
public record SoundType(float volume, float pitch) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
}
