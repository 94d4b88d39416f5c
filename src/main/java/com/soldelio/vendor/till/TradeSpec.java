/*
 * Turns a configured trade row into stacks for the goods and up to two payments, and yields
 * nothing when the row is unconfigured or any entry it uses fails to resolve to an item. A missing
 * second payment is held as ItemStack.EMPTY, which hasPayB reports.
 */
package com.soldelio.vendor.till;

import com.soldelio.vendor.vault.GhostEntry;
import com.soldelio.vendor.vault.TradeRow;

import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** One sellable trade, built from a {@link TradeRow}. */
public record TradeSpec(ItemStack goods, ItemStack payA, ItemStack payB) {

    /** The spec for a sellable row, or empty when the row is not sellable. */
    public static Optional<TradeSpec> of(TradeRow row) {
        if (!row.isConfigured()) return Optional.empty();
        Optional<Item> sell = row.sell().resolve();
        Optional<Item> payA = row.payA().resolve();
        if (sell.isEmpty() || payA.isEmpty()) return Optional.empty();
        GhostEntry ghostB = row.payB();
        ItemStack payB = ItemStack.EMPTY;
        if (!ghostB.isEmpty()) {
            Optional<Item> second = ghostB.resolve();
            // A second payment that is set but unresolvable rejects the whole row rather than
            // leaving a one-payment trade.
            if (second.isEmpty()) return Optional.empty();
            payB = new ItemStack(second.get(), ghostB.count());
        }
        return Optional.of(new TradeSpec(
                new ItemStack(sell.get(), row.sell().count()),
                new ItemStack(payA.get(), row.payA().count()),
                payB));
    }

    public boolean hasPayB() {
        return !payB.isEmpty();
    }
}
