/*
 * Exposes the vault's emerald stack as a one-slot Container, so a menu slot reads and writes the
 * PlayerVault's stored stack directly. Every change calls setChanged, which marks the VendorVaults
 * saved data dirty so the change is persisted. isStake is the placement rule, and the vault menu's
 * stake slot also uses it.
 */
package com.soldelio.vendor.inventory;

import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.VendorVaults;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One-slot container bound to the player's vault: the emerald-block stake.
 */
public final class EmeraldStakeContainer implements Container {
    private final VendorVaults saved;
    private final PlayerVault vault;

    public EmeraldStakeContainer(VendorVaults saved, PlayerVault vault) {
        this.saved = saved;
        this.vault = vault;
    }

    /**
     * The only test for what counts as a stake; canPlaceItem and the vault menu's stake slot both
     * call it.
     */
    public static boolean isStake(ItemStack stack) {
        return stack.is(Items.EMERALD_BLOCK);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return vault.emeralds().isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? vault.emeralds() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }
        ItemStack held = vault.emeralds();
        if (held.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // split shrinks the stack held by the vault in place and returns the removed part. For
        // example, 10 held and amount 4 gives taken 4 and leaves 6 in the vault.
        ItemStack taken = held.split(amount);
        // When the split drains the stack, the vault is given ItemStack.EMPTY instead of keeping a
        // zero-count stack.
        if (held.isEmpty()) {
            vault.setEmeralds(ItemStack.EMPTY);
        }
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }
        ItemStack held = vault.emeralds();
        // Returns the same stack object the vault held, after detaching it from the vault.
        vault.setEmeralds(ItemStack.EMPTY);
        setChanged();
        return held;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            vault.setEmeralds(stack);
            setChanged();
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == 0 && isStake(stack);
    }

    @Override
    public void setChanged() {
        saved.markChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true; in the vault menu, closing is decided by the vault grid container's
        // stillValid.
        return true;
    }

    @Override
    public void clearContent() {
        vault.setEmeralds(ItemStack.EMPTY);
        setChanged();
    }
}
