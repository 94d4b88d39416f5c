// Stand-in for Minecraft 26.3's player Inventory: 36 slots, 0-8 the hotbar and 9-35 the main grid.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SIZE = 36;
    public final Player player;
    /** The selected hotbar slot, 0-8. */
    public int selected;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));

    public Inventory(Player player) {
        this.player = player;
    }

    /** Merges {@code stack} into matching stacks, then fills empty slots; the stack shrinks by what went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack held : items) {
            if (stack.isEmpty()) break;
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int n = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (n > 0) {
                    held.grow(n);
                    stack.shrink(n);
                }
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    /** Adds {@code stack}; what does not fit lands at the player's feet on a server. */
    public void placeItemBackInInventory(ItemStack stack) {
        // What does not fit is spawned as an item entity at the feet, where Minecraft's player
        // drop throws it from about eye height.
        if (add(stack) || stack.isEmpty() || player.level().isClientSide()) return;
        player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    /**
     * Counts only the 36 main slots; Minecraft's count also includes the armour and offhand slots.
     */
    @Override public int getContainerSize() { return SIZE; }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { return ContainerHelper.removeItem(items, slot, amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    /**
     * Does nothing here; Minecraft's inventory counts each change.
     */
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return player == this.player; }
    @Override public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }
}
