// Stand-in for Minecraft 26.3's ItemEntity: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // Unlike Minecraft, no random initial motion is given.
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.stack = stack;
    }

    public ItemStack getItem() { return stack; }

    /**
     * Saves only the stack, not Minecraft's age, health or pickup delay.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (!stack.isEmpty()) output.store("Item", ItemStack.CODEC, stack);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        stack = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
