// Stand-in for Minecraft 26.3's FluidState: the stand-in world holds no fluids, so only the empty state exists.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
