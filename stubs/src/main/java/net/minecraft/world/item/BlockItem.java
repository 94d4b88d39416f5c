// Stand-in for Minecraft 26.3's BlockItem: an item that places its block against the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** Places the block in the free position next to the clicked face and spends one item. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        BlockPos pos = place.getClickedPos();
        if (!level.getBlockState(pos).isAir()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(place);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        level.setBlock(pos, state, 3);
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
