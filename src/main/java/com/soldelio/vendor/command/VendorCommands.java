package com.soldelio.vendor.command;

import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.VendorClock;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.soldelio.vendor.vendor.VendorLedger;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /jrhvendor age <player> <days>}: moves the expiry of each of the
 * player's placed commitments earlier by the given number of game days, then
 * runs the ledger sweep. Commitments that are not placed are left untouched.
 */
public final class VendorCommands {

    private VendorCommands() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> {
            // Only sources with gamemaster permission can see or run any jrhvendor subcommand.
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("jrhvendor")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));

            root.then(Commands.literal("age")
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("days", IntegerArgumentType.integer(1, 3650))
                                    .executes(ctx -> {
                                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                        int days = IntegerArgumentType.getInteger(ctx, "days");
                                        // The player's name is captured here for the reply,
                                        // because the reply reports on them by name.
                                        return age(ctx.getSource(), target.getUUID(), target.getName().getString(), days);
                                    }))));

            dispatcher.register(root);
        });
    }

    private static int age(CommandSourceStack source, UUID owner, String name, int days) {
        MinecraftServer server = source.getServer();
        VendorVaults saved = VendorVaults.get(server);

        // Aging must come before the sweep so the sweep sees the new, earlier expiries.
        int aged = ageCommitments(saved, owner, days);

        // Settle anything that has now expired right away.
        VendorLedger.sweep(server);
        // Counted after the sweep, so it excludes anything the sweep just settled.
        int remaining = saved.commitmentCount(owner);

        source.sendSuccess(() -> Component.translatable(
                "command.jrhvendor.aged", aged, days, name, remaining), true);
        // The command result is the number aged, 0 when the player has nothing placed.
        return aged;
    }

    /** Advance every placed commitment by {@code days} game days; returns how many moved. */
    public static int ageCommitments(VendorVaults saved, UUID owner, int days) {
        int aged = 0;
        for (VendorCommitment commitment : saved.commitmentsOf(owner)) {
            if (!commitment.isPlaced()) continue; // only placed commitments are aged
            // The shifted copy is stored back through putCommitment; with days 2 the expiry
            // becomes expiresAt() minus 2 × VendorClock.TICKS_PER_DAY.
            saved.putCommitment(commitment.withExpiry(
                    commitment.expiresAt() - days * VendorClock.TICKS_PER_DAY));
            aged++;
        }
        return aged;
    }
}
