// Stand-in for Minecraft 26.3's ItemCost: the item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemCost(Item item, int count) {
    public ItemStack itemStack() {
        return new ItemStack(item, count);
    }

    /** Whether the stack is of the asked item (the count is checked by the offer). */
    public boolean test(ItemStack stack) {
        return stack.is(item);
    }
}
