/*
 * Turns a use of the contract item on a block into a placed factor entity. On the server, useOn
 * reads the ContractMark, looks up its commitment in VendorVaults, and requires that the
 * commitment is unplaced and owned by the user. It then checks for room beside the clicked face,
 * spawns and binds a FactorEntity, records the placement in VendorLedger, and spends one item.
 * Each refusal shows an overlay message and returns FAIL without touching the stack.
 * appendHoverText and tooltipWords produce the same tooltip lines, one as components and one as
 * plain strings.
 */
package com.soldelio.vendor.item;

import com.soldelio.vendor.entity.FactorEntity;
import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModEntities;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.ContractMark;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.soldelio.vendor.vendor.VendorLedger;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The merchant's contract: used on a block face, it places a factor there,
 * facing the placer, and the contract is consumed.
 *
 * <p>The {@link ContractMark} binds the contract to its commitment —
 * no mark, no contract.
 */
public final class VendorContractItem extends Item {
    /**
     * The factor's footprint in blocks, used only by fits to build its collision box.
     */
    private static final double WIDTH = 0.6;
    private static final double HEIGHT = 1.95;

    public VendorContractItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // On the client, and on the server when the user is not a ServerPlayer, the call reports
        // SUCCESS but changes nothing.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)
                || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        ContractMark mark = stack.get(ModComponents.CONTRACT_MARK);
        if (mark == null) {
            return refuse(serverPlayer, "message.jrhvendor.contract_void");
        }
        VendorVaults saved = VendorVaults.get(serverLevel.getServer());
        VendorCommitment commitment = saved.commitment(mark.commitment());
        // An unknown or already placed commitment makes the contract void. A second copy of the
        // same contract therefore cannot place a second factor.
        if (commitment == null || commitment.isPlaced()) {
            return refuse(serverPlayer, "message.jrhvendor.contract_void");
        }
        // Only the commitment's owner may place the contract.
        if (!commitment.owner().equals(serverPlayer.getUUID())) {
            return refuse(serverPlayer, "message.jrhvendor.contract_not_yours");
        }

        // Place at the clicked face, in the open.
        Direction face = context.getClickedFace();
        // The factor stands in the block adjacent to the clicked face. For example, clicking the
        // top of a block at y=64 gives y=65.
        BlockPos spawnPos = context.getClickedPos().relative(face);
        if (!fits(serverLevel, spawnPos)) {
            return refuse(serverPlayer, "message.jrhvendor.no_room");
        }

        FactorEntity factor = ModEntities.FACTOR.create(serverLevel, EntitySpawnReason.MOB_SUMMONED);
        // create can return null. This is treated like lack of room, and the contract is not
        // spent.
        if (factor == null) {
            return refuse(serverPlayer, "message.jrhvendor.no_room");
        }
        // The factor is centred on the block's x and z, and its yaw is the player's plus 180 so it
        // faces the placer. For example, a player at yaw 90 gives the factor yaw 270.
        factor.snapTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                serverPlayer.getYRot() + 180.0F, 0.0F);   // facing the placer
        // The factor is bound to its commitment before it joins the world, so it is never present
        // unbound.
        factor.bind(commitment.id(), commitment.owner(), commitment.ownerName());
        serverLevel.addFreshEntity(factor);

        // The ledger gets the new entity's UUID, dimension and position. The time comes from the
        // overworld clock, whichever dimension the factor is placed in.
        VendorLedger.recordPlacement(saved, commitment, factor.getUUID(),
                serverLevel.dimension().identifier(), spawnPos,
                serverLevel.getServer().overworld().getGameTime());
        // The stack shrinks only after the spawn and the ledger entry, so every earlier refusal
        // leaves the contract intact.
        stack.shrink(1);   // the contract is spent
        return InteractionResult.SUCCESS;
    }

    /**
     * Shows the translated key as an overlay message and returns FAIL.
     */
    private static InteractionResult refuse(ServerPlayer player, String key) {
        player.sendOverlayMessage(Component.translatable(key));
        return InteractionResult.FAIL;
    }

    /** A factor fits here: no collision inside its body and no fluid at feet or head. */
    public static boolean fits(ServerLevel level, BlockPos pos) {
        // The box is 0.6 wide, centred on the block, and 1.95 tall from its floor. For example,
        // pos (10,64,-3) gives x 10.2..10.8, y 64..65.95 and z -2.8..-2.2.
        AABB box = new AABB(pos.getX() + 0.5 - WIDTH / 2, pos.getY(),
                pos.getZ() + 0.5 - WIDTH / 2,
                pos.getX() + 0.5 + WIDTH / 2, pos.getY() + HEIGHT,
                pos.getZ() + 0.5 + WIDTH / 2);
        // Fluid is checked only in the feet block and the block above, matching the box's height
        // of under two blocks.
        return level.noCollision(box) && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> lines,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        ContractMark mark = stack.get(ModComponents.CONTRACT_MARK);
        if (mark == null) {
            lines.accept(Component.translatable("tooltip.jrhvendor.contract_void"));
            return;
        }
        lines.accept(Component.translatable("tooltip.jrhvendor.contract_days", mark.days()));
        // A mark with an empty owner name shows only the days line.
        if (!mark.ownerName().isEmpty()) {
            lines.accept(Component.translatable("tooltip.jrhvendor.contract_owner",
                    mark.ownerName()));
        }
    }

    /** Tooltip lines as plain strings. */
    public static List<String> tooltipWords(ContractMark mark) {
        // Matches appendHoverText line for line; getString resolves each translation to text.
        if (mark == null) {
            return List.of(Component.translatable("tooltip.jrhvendor.contract_void").getString());
        }
        if (mark.ownerName().isEmpty()) {
            return List.of(Component.translatable("tooltip.jrhvendor.contract_days", mark.days()).getString());
        }
        return List.of(
                Component.translatable("tooltip.jrhvendor.contract_days", mark.days()).getString(),
                Component.translatable("tooltip.jrhvendor.contract_owner", mark.ownerName()).getString());
    }
}
