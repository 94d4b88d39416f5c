package com.soldelio.vendor.block;

import com.soldelio.vendor.menu.MerchantsDeskMenuProvider;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Merchant's Desk: faces the player who placed it, and opens that player's own vault when
 * used. One holder at a time: while the vault is held, the user is told it is busy.
 */
public final class MerchantsDeskBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public MerchantsDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        UUID owner = serverPlayer.getUUID();
        VaultLock.Holder holder = VaultLock.Holder.player(owner);
        // Busy while anyone holds the vault, the owner's own open screen included: a second
        // screen would release the lock when the first one closes.
        if (VaultLock.DEFAULT.isClaimed(owner) || !VaultLock.DEFAULT.acquire(owner, holder)) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.jrhvendor.vault_busy"));
            return InteractionResult.FAIL;
        }
        serverPlayer.openMenu(new MerchantsDeskMenuProvider(
                VendorVaults.get(level.getServer()), owner, VaultLock.DEFAULT, holder));
        return InteractionResult.SUCCESS;
    }
}
