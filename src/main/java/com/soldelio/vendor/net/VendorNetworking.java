/*
 * Client requests arrive through the five C2S payload types and answers leave through the two S2C
 * ones, each paired with its codec by registerTypes so Fabric can decode and encode it.
 * Ghost-cell, count and clear-row requests all go through editRow, which rewrites one saved row,
 * flags the saved data, mirrors the result into the open menu and sends the whole trade config
 * back. Contract and void requests act on the same saved vault data and end in sendStatus, which
 * rebuilds the status readout and syncs it the same way. No handler changes anything until
 * ownVault has returned the player's menu.
 */
package com.soldelio.vendor.net;

import com.soldelio.vendor.menu.MerchantsDeskMenuProvider;
import com.soldelio.vendor.menu.VaultMenu;
import com.soldelio.vendor.menu.VaultStatus;
import com.soldelio.vendor.vault.GhostEntry;
import com.soldelio.vendor.vault.TradeConfig;
import com.soldelio.vendor.vault.TradeRow;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.VendorLedger;
import com.soldelio.vendor.vendor.VendorVoid;

import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Registers the vault menu's payloads and handles the client's requests on the server.
 *
 * <p>Every request acts only for a player whose open menu is a {@link VaultMenu} on their own
 * vault that is still valid; anything else is ignored.
 */
public final class VendorNetworking {
    private VendorNetworking() {}

    public static void registerTypes() {
        PayloadTypeRegistry.playC2S().register(VendorPayloads.SetGhost.TYPE, VendorPayloads.SetGhost.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(VendorPayloads.AdjustCount.TYPE, VendorPayloads.AdjustCount.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(VendorPayloads.ClearRow.TYPE, VendorPayloads.ClearRow.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(VendorPayloads.CreateVendor.TYPE, VendorPayloads.CreateVendor.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(VendorPayloads.VoidCommitment.TYPE, VendorPayloads.VoidCommitment.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(VendorPayloads.SyncStatus.TYPE, VendorPayloads.SyncStatus.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(VendorPayloads.SyncTrades.TYPE, VendorPayloads.SyncTrades.STREAM_CODEC);
    }

    public static void registerServerHandlers() {
        ServerPlayNetworking.registerGlobalReceiver(VendorPayloads.SetGhost.TYPE, (payload, context) -> {
            // The ghost index is a raw int from the client; one outside Ghost.VALUES would throw
            // on the array lookup, so it is dropped first.
            if (!isGhost(payload.ghost())) return;
            // An absent item becomes GhostEntry.EMPTY, so one payload type both sets and clears a
            // cell.
            GhostEntry entry = payload.item().map(GhostEntry::of).orElse(GhostEntry.EMPTY);
            editRow(context.player(), payload.row(),
                    row -> row.withGhost(TradeRow.Ghost.VALUES[payload.ghost()], entry));
        });
        ServerPlayNetworking.registerGlobalReceiver(VendorPayloads.AdjustCount.TYPE, (payload, context) -> {
            if (!isGhost(payload.ghost())) return;
            TradeRow.Ghost ghost = TradeRow.Ghost.VALUES[payload.ghost()];
            editRow(context.player(), payload.row(),
                    row -> row.withGhost(ghost, row.ghost(ghost).withCountDelta(payload.delta())));
        });
        ServerPlayNetworking.registerGlobalReceiver(VendorPayloads.ClearRow.TYPE, (payload, context) ->
                editRow(context.player(), payload.row(), row -> TradeRow.EMPTY));
        ServerPlayNetworking.registerGlobalReceiver(VendorPayloads.CreateVendor.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // A request from a player without their own desk screen open, or one that canIssue
            // refuses, is dropped with no status resent.
            if (ownVault(player) == null) return;
            VendorVaults saved = VendorVaults.get(context.server());
            if (!VendorLedger.canIssue(saved, player.getUUID())) return;
            ItemStack contract = VendorLedger.issueFreshContract(saved, player.getUUID(),
                    player.getName().getString());
            // When the inventory cannot take the contract, it is spawned as a dropped item if
            // createItemStackToDrop returns one.
            if (!player.getInventory().add(contract)) {
                ItemEntity drop = player.createItemStackToDrop(contract, false, false);
                if (drop != null) player.level().addFreshEntity(drop);
            }
            sendStatus(player, saved);
        });
        ServerPlayNetworking.registerGlobalReceiver(VendorPayloads.VoidCommitment.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            if (ownVault(player) == null) return;
            VendorVaults saved = VendorVaults.get(context.server());
            VendorVoid.voidCommitment(saved, player.getUUID(), payload.commitment());
            // The status is rebuilt from saved data after the void, whatever voidCommitment did
            // with the client-sent id.
            sendStatus(player, saved);
        });
    }

    /** The player's open vault menu, if it is on their own vault and still valid; else null. */
    private static VaultMenu ownVault(ServerPlayer player) {
        if (player.containerMenu instanceof VaultMenu menu
                && menu.vaultOwner().equals(player.getUUID())
                && menu.stillValid(player)) {
            return menu;
        }
        return null;
    }

    private static boolean isGhost(int ghost) {
        return ghost >= 0 && ghost < TradeRow.Ghost.VALUES.length;
    }

    /** Apply {@code edit} to one row of the player's own trades, save it and sync it back. */
    private static void editRow(ServerPlayer player, int row, UnaryOperator<TradeRow> edit) {
        VaultMenu menu = ownVault(player);
        // A row index outside TradeConfig's range is dropped before trades.row reads it.
        if (menu == null || !TradeConfig.isRowIndex(row)) return;
        VendorVaults saved = VendorVaults.get(player.level().getServer());
        // The edit starts from the saved trades, not the menu's copy, and the menu is then
        // overwritten to match.
        TradeConfig trades = saved.vault(player.getUUID()).trades();
        TradeConfig changed = trades.withRow(row, edit.apply(trades.row(row)));
        saved.vault(player.getUUID()).setTrades(changed);
        saved.markChanged();
        // Both the server menu and the client receive the whole changed config, not just the
        // edited row.
        menu.setTradeConfig(changed);
        ServerPlayNetworking.send(player, new VendorPayloads.SyncTrades(changed));
    }

    private static void sendStatus(ServerPlayer player, VendorVaults saved) {
        // Status is built against the overworld's game time, so it uses one clock whatever
        // dimension the player is in.
        VaultStatus status = MerchantsDeskMenuProvider.status(saved, player.getUUID(),
                player.level().getServer().overworld().getGameTime());
        ownVault(player).setStatus(status);
        // The server menu's copy is set before the same status is sent to the client.
        ServerPlayNetworking.send(player, new VendorPayloads.SyncStatus(status));
    }
}
