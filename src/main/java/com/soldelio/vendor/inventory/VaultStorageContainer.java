/*
 * Presents the owner's vault grid as a Container whose reads and writes go straight to the
 * PlayerVault item list. The vault is looked up once from VendorVaults when the container is
 * built. Every write path calls setChanged, which marks the saved data dirty. The lock and holder
 * are only consulted by stillValid, which ends the session if the player is not the owner or the
 * lock is no longer held by this holder.
 */
package com.soldelio.vendor.inventory;

import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;

import java.util.UUID;

import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The 54 vault grid slots as a live {@link Container} backed directly by the
 * player's {@link PlayerVault} — vanilla slot plumbing reads and writes its
 * items, so there is no open/close copying.
 */
public final class VaultStorageContainer implements Container {
    private final VendorVaults saved;
    private final PlayerVault vault;
    private final UUID owner;
    private final VaultLock lock;
    private final VaultLock.Holder holder;

    public VaultStorageContainer(VendorVaults saved, UUID owner, VaultLock lock, VaultLock.Holder holder) {
        this.saved = saved;
        // The vault is resolved once here, and every later call works on this same instance.
        this.vault = saved.vault(owner);
        this.owner = owner;
        this.lock = lock;
        this.holder = holder;
    }

    @Override
    public int getContainerSize() {
        return PlayerVault.VAULT_SLOTS;
    }

    @Override
    public boolean isEmpty() {
        return vault.freeSlots() == PlayerVault.VAULT_SLOTS;
    }

    @Override
    public ItemStack getItem(int slot) {
        return vault.item(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // ContainerHelper.removeItem returns EMPTY for an out-of-range index or an empty entry. In
        // that case nothing is marked changed.
        ItemStack taken = ContainerHelper.removeItem(vault.items(), slot, amount);
        if (!taken.isEmpty()) {
            setChanged();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // takeItem replaces the entry with EMPTY and returns the old stack. The data is marked
        // changed even when the slot was already empty.
        ItemStack taken = ContainerHelper.takeItem(vault.items(), slot);
        setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        vault.setItem(slot, stack);
        setChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the slot index decides placement; the stack is not inspected, so any item fits in a
        // writable slot.
        return PlayerVault.isPlayerWritable(slot);
    }

    @Override
    public void setChanged() {
        saved.markChanged();
    }

    /**
     * Only the owner may use the vault, and only while this session still
     * holds the owner's lock.
     */
    @Override
    public boolean stillValid(Player player) {
        // Both checks must pass. If another session takes the lock, this menu becomes invalid even
        // for the owner.
        return player.getUUID().equals(owner) && lock.isHeldBy(owner, holder);
    }

    @Override
    public void clearContent() {
        // Each slot is emptied through PlayerVault.setItem, and the data is marked changed once,
        // after the loop.
        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) {
            vault.setItem(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    public UUID owner() {
        return owner;
    }

    public PlayerVault vault() {
        return vault;
    }
}
