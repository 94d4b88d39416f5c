// Stand-in for Minecraft 26.3's Level: block states in a map, its players, and the queries the mod makes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Player> players = new ArrayList<>();

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    /** The server running this level, or null on a client. */
    public MinecraftServer getServer() { return null; }

    /** The nearest player other than {@code entity} within {@code range} blocks (any distance when negative), or null. */
    public Player getNearestPlayer(Entity entity, double range) {
        Player nearest = null;
        double best = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player player : players) {
            if (player == entity || player.isRemoved()) continue;
            double d = player.distanceToSqr(entity);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    /** The state at {@code pos}; air where nothing was set. */
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** There are no fluids in this host. */
    public FluidState getFluidState(BlockPos pos) {
        return FluidState.EMPTY;
    }
}
