// Stand-in for Minecraft 26.3's AbstractContainerMenu: slots, the carried stack, slot clicks and stack moving.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private Runnable synchronizer = () -> {};

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Adds the 27 main slots (inventory 9-35) in three rows, then the 9 hotbar slots (0-8) 58 pixels below the top. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { this.carried = stack; }

    /** What pushes this menu's contents to the client; set by the server player who opened it. */
    public void setSynchronizer(Runnable synchronizer) { this.synchronizer = synchronizer; }

    public void broadcastChanges() { synchronizer.run(); }

    /**
     * Moves {@code stack} into slots {@code start..end-1} (backwards when {@code reverse}): first onto equal
     * stacks, then into empty slots, honouring each slot's {@code mayPlace} and maximum size. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack inSlot = slot.getItem();
                if (!slot.mayPlace(stack)) continue;
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(inSlot) - inSlot.getCount());
                    if (count > 0) {
                        inSlot.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty()) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /**
     * A player's click on slot {@code slotId}: PICKUP takes (button 0 all, 1 half), places (0 all, 1 one),
     * merges or swaps with the carried stack; QUICK_MOVE runs {@link #quickMoveStack}.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (type == ClickType.QUICK_MOVE) {
            if (slot.mayPickup(player)) quickMoveStack(player, slotId);
        } else if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                int count = button == 0 || !slot.mayPlace(inSlot) ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.remove(count);
                slot.onTake(player, carried);
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            if (slot.mayPlace(carried)) {
                int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                if (count > 0 && inSlot.isEmpty()) {
                    slot.setByPlayer(carried.split(count));
                } else if (count > 0) {
                    inSlot.grow(count);
                    carried.shrink(count);
                    slot.setChanged();
                }
            } else if (!inSlot.isEmpty() && slot.mayPickup(player)
                    && carried.getCount() + inSlot.getCount() <= carried.getMaxStackSize()) {
                ItemStack taken = slot.remove(inSlot.getCount());
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack taken = slot.remove(inSlot.getCount());
            slot.setByPlayer(carried);
            carried = taken;
        }
        broadcastChanges();
    }

    /** Closing: the carried stack goes back to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
