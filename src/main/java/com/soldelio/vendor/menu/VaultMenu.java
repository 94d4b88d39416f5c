package com.soldelio.vendor.menu;

import com.soldelio.vendor.inventory.EmeraldStakeContainer;
import com.soldelio.vendor.inventory.VaultStorageContainer;
import com.soldelio.vendor.reg.ModMenus;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.TradeConfig;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;

import java.util.UUID;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The vault screen.
 *
 * <p>Slots 0..53 are the 9x6 grid, slots 54..89 the player's inventory, and
 * slot 90 the emerald-block stake on the right.
 *
 * <p>On the server the grid slots are live views of the owner's vault:
 * vanilla slot plumbing reads and writes it directly, so there is no copying
 * in or out.
 */
public final class VaultMenu extends AbstractContainerMenu {
    private final Container vaultSlots;
    private final Container stakeSlot;
    private final UUID vaultOwner;
    /** The owner's lock. Null only on the client-side menu. */
    private final VaultLock lock;
    private final VaultLock.Holder holder;
    private TradeConfig tradeConfig;
    private VaultStatus status;

    /** Client-side constructor, built from the screen opening data. */
    public VaultMenu(int containerId, Inventory playerInventory, VaultOpenData data) {
        // Client containers start empty, and slot sync fills them. Lock and holder are null, so
        // the client never releases the lock.
        this(containerId, playerInventory,
                new SimpleContainer(PlayerVault.VAULT_SLOTS),
                new SimpleContainer(1),
                playerInventory.player.getUUID(),
                null, null,
                data.trades(), data.status());
    }

    /** Server-side constructor: grid slots become live views of the owner's vault. */
    public VaultMenu(int containerId, Inventory playerInventory,
                     VendorVaults saved, UUID vaultOwner, VaultLock lock, VaultLock.Holder holder) {
        this(containerId, playerInventory,
                new VaultStorageContainer(saved, vaultOwner, lock, holder),
                new EmeraldStakeContainer(saved, saved.vault(vaultOwner)),
                vaultOwner, lock, holder,
                saved.vault(vaultOwner).trades(), VaultStatus.EMPTY);
    }

    private VaultMenu(int containerId, Inventory playerInventory,
                      Container vaultSlots, Container stakeSlot, UUID vaultOwner,
                      VaultLock lock, VaultLock.Holder holder,
                      TradeConfig tradeConfig, VaultStatus status) {
        super(ModMenus.MERCHANTS_DESK, containerId);
        this.vaultSlots = vaultSlots;
        this.stakeSlot = stakeSlot;
        this.vaultOwner = vaultOwner;
        this.lock = lock;
        this.holder = holder;
        this.tradeConfig = tradeConfig;
        this.status = status;

        // Grid slots must be added first, as menu indices 0..53. quickMoveStack and
        // VaultMenuLayout.roleOf rely on 54, 90 and 91.
        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) {
            final int index = i;
            addSlot(new Slot(vaultSlots, index,
                    VaultMenuLayout.vaultSlotX(index), VaultMenuLayout.vaultSlotY(index)) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return vaultSlots.canPlaceItem(index, stack);
                }
            });
        }

        // These become menu slots 54..89.
        addStandardInventorySlots(playerInventory, 8, 140);

        // Right panel: the stake.  Emerald blocks only.
        addSlot(new Slot(stakeSlot, 0, 179, 212) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return EmeraldStakeContainer.isStake(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 64;
            }
        });
    }

    public UUID vaultOwner() {
        return vaultOwner;
    }

    public TradeConfig tradeConfig() {
        return tradeConfig;
    }

    public void setTradeConfig(TradeConfig config) {
        this.tradeConfig = config;
    }

    /** The menu's status; the client's arrives through the opening data. */
    public VaultStatus status() {
        return status;
    }

    public void setStatus(VaultStatus status) {
        this.status = status;
    }

    /** Empty slots among the first 50 vault slots. */
    public int vaultFreeSlots() {
        int free = 0;
        for (int i = 0; i < PlayerVault.USABLE_SLOTS; i++) {
            if (vaultSlots.getItem(i).isEmpty()) {
                free++;
            }
        }
        return free;
    }

    public int configuredTradeCount() {
        return tradeConfig.configuredCount();
    }

    @Override
    public boolean stillValid(Player player) {
        // On the server this is the owner-and-lock check of VaultStorageContainer.
        return vaultSlots.stillValid(player);
    }

    /** Releases the owner's lock when the menu is closed, on normal close or disconnect alike. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server menu has a lock. The holder is passed so release can be matched to the
        // session that opened the menu.
        if (lock != null && holder != null) {
            lock.release(vaultOwner, holder);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack inSlot = slot.getItem();
        // moveItemStackTo changes inSlot in place, so the pre-move copy is what gets returned.
        // Returning EMPTY means nothing moved.
        ItemStack original = inSlot.copy();
        VaultMenuLayout.SlotRole role = VaultMenuLayout.roleOf(index);

        switch (role) {
            case VAULT -> {
                // Vault to player inventory.
                if (!moveItemStackTo(inSlot, 54, 90, true)) {
                    return ItemStack.EMPTY;
                }
            }
            case PLAYER_MAIN, PLAYER_HOTBAR -> {
                // Emerald blocks prefer the stake; everything else goes to the vault grid.
                boolean moved = false;
                if (EmeraldStakeContainer.isStake(inSlot)) {
                    // If the stake takes only part of the stack, moved is true and the rest stays
                    // in the inventory rather than going to the grid.
                    moved = moveItemStackTo(inSlot, 90, 91, false);
                }
                if (!moved && !moveItemStackTo(inSlot, 0, PlayerVault.VAULT_SLOTS, false)) {
                    return ItemStack.EMPTY;
                }
            }
            case EMERALD_STAKE -> {
                if (!moveItemStackTo(inSlot, 54, 90, true)) {
                    return ItemStack.EMPTY;
                }
            }
            default -> {
            }
        }

        if (inSlot.isEmpty()) {
            // Writing EMPTY through the slot clears the container's entry, so the drained stack
            // does not linger in the vault.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
