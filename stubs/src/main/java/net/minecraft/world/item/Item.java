// Stand-in for Minecraft 26.3's Item: an item kind with its id, stack size, durability and default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item of each block that has one, filled by {@link BlockItem}. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final int maxStackSize;
    final int maxDamage;
    /** Default components every stack of this item starts from; a stack's patch records differences. */
    final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.descriptionId = (properties.blockDescriptionPrefix ? "block." : "item.")
                + id.identifier().getNamespace() + "." + id.identifier().getPath();
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        // Only these defaults are set; Minecraft's items also carry defaults such as item name,
        // lore, rarity and attribute modifiers.
        components.put(DataComponents.MAX_STACK_SIZE, maxStackSize);
        components.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        components.put(DataComponents.REPAIR_COST, 0);
        // Durability stays a field here, where Minecraft also keeps a max-damage component beside
        // the damage one.
        if (maxDamage > 0) {
            components.put(DataComponents.DAMAGE, 0);
        }
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
    }

    /**
     * Builds the name from the description id; Minecraft reads it from the stack's item-name
     * component.
     */
    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private int maxDamage;
        private boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A tool or armour piece: stacks to one and takes this much damage before breaking. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
