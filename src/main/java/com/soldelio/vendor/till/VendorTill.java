package com.soldelio.vendor.till;

import com.soldelio.vendor.trade.PaymentValidity;
import com.soldelio.vendor.vault.PlayerVault;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * The till's transform: given exactly what a trade puts in and takes out, return exactly
 * where the chest's slots end up.
 *
 * <p>It works on plain item lists and never changes its input. Goods are matched on item
 * alone and must be plain stacks, by the same test as payment.
 */
public final class VendorTill {

    /** The ceiling on uses shown for a single offer. */
    public static final int MAX_OFFER_USES = 512;

    private VendorTill() {}

    /**
     * The chest contents after selling {@code spec} to a buyer, or empty when it does not
     * fit.
     *
     * <p>The input list is never touched: this works on copies. Withdrawal is done before
     * deposit, so slots freed by the goods can take the payment. Nothing is ever dropped
     * or created.
     */
    public static Optional<List<ItemStack>> plan(List<ItemStack> vaultItems, TradeSpec spec) {
        List<ItemStack> work = new ArrayList<>(vaultItems.size());
        // The plan works on copies, so a refused plan can leave the copies partly drained without
        // touching the caller's list.
        for (ItemStack stack : vaultItems) work.add(stack.copy());
        // Withdrawing first frees slots, so a chest that is full of goods can still take the
        // payment.
        if (!withdrawPlain(work, spec.goods())) return Optional.empty();
        if (!deposit(work, spec.payA())) return Optional.empty();
        if (spec.hasPayB() && !deposit(work, spec.payB())) return Optional.empty();
        return Optional.of(work);
    }

    /**
     * Settle {@code spec} against {@code vault} if all of it fits, moving the chest to the
     * planned contents. Returns whether the trade was done; on refusal {@code vault} is
     * untouched.
     */
    public static boolean execute(PlayerVault vault, TradeSpec spec) {
        Optional<List<ItemStack>> after = plan(vault.items(), spec);
        if (after.isEmpty()) return false;
        List<ItemStack> planned = after.get();
        // This assumes the plan has at least VAULT_SLOTS entries. plan returns a list the same
        // size as its input.
        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) vault.setItem(i, planned.get(i));
        return true;
    }

    /** Whether one sale of {@code spec} can be settled against these items. */
    public static boolean canFund(List<ItemStack> vaultItems, TradeSpec spec) {
        return plan(vaultItems, spec).isPresent();
    }

    /**
     * How many whole sales of {@code spec} the chest can complete in a row right now,
     * capped at {@link #MAX_OFFER_USES}.
     */
    public static int fundableCount(List<ItemStack> vaultItems, TradeSpec spec) {
        List<ItemStack> work = new ArrayList<>(vaultItems.size());
        for (ItemStack stack : vaultItems) work.add(stack.copy());
        int count = 0;
        // Each round plans on the previous round's result, so both stock and free space run down.
        // Example: 5 goods a sale with 23 in the chest and room for the payment gives 4. The count
        // stops at 512.
        while (count < MAX_OFFER_USES) {
            Optional<List<ItemStack>> next = plan(work, spec);
            if (next.isEmpty()) break;
            work = next.get();
            count++;
        }
        return count;
    }

    /**
     * Pull {@code goods} out of {@code work}, plain stacks only. Returns whether all of it
     * was there; on refusal {@code work} may be partly drained.
     */
    private static boolean withdrawPlain(List<ItemStack> work, ItemStack goods) {
        int needed = goods.getCount();
        for (int i = 0; i < work.size() && needed > 0; i++) {
            ItemStack stack = work.get(i);
            if (stack.isEmpty() || !stack.is(goods.getItem()) || !PaymentValidity.isValidPayment(stack)) continue;
            int take = Math.min(needed, stack.getCount());
            stack.shrink(take);
            // An emptied slot is replaced with EMPTY so deposit sees it as a gap.
            if (stack.isEmpty()) work.set(i, ItemStack.EMPTY);
            needed -= take;
        }
        return needed == 0;
    }

    /** Merge {@code payment} into the first 50 slots, existing stacks first, then the first gaps. */
    private static boolean deposit(List<ItemStack> work, ItemStack payment) {
        ItemStack remaining = payment.copy();
        // The limit is the item's default stack size; a per-stack size is not consulted.
        int maxStack = remaining.getItem().getDefaultMaxStackSize();
        // Payment only goes into the first USABLE_SLOTS slots, while goods may be withdrawn from
        // any slot in the list.
        for (int i = 0; i < PlayerVault.USABLE_SLOTS && !remaining.isEmpty(); i++) {
            ItemStack stack = work.get(i);
            // Merges only into stacks with identical components, so plain payment never joins a
            // modified stack.
            if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, remaining)) continue;
            int room = maxStack - stack.getCount();
            if (room <= 0) continue;
            int moved = Math.min(room, remaining.getCount());
            stack.grow(moved);
            remaining.shrink(moved);
        }
        for (int i = 0; i < PlayerVault.USABLE_SLOTS && !remaining.isEmpty(); i++) {
            if (!work.get(i).isEmpty()) continue;
            // This fills gaps one full stack at a time. Example: 100 of a 64-stack item into empty
            // slots gives 64, then 36.
            work.set(i, remaining.split(Math.min(maxStack, remaining.getCount())));
        }
        // The result is false when the usable slots run out. Any partial deposit is left in the
        // working copy, which the plan then discards.
        return remaining.isEmpty();
    }
}
