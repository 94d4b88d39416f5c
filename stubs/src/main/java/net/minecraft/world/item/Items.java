// Stand-in for Minecraft 26.3's Items: the vanilla items the mod and its recipe name, with their real stack sizes.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties().useBlockDescriptionPrefix());
    /**
     * Block items here are plain Item objects tied to no block, unlike vanilla, where they are
     * BlockItem objects that place their block.
     */
    public static final Item STONE = register("stone", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item EMERALD_BLOCK = register("emerald_block", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item.Properties().useBlockDescriptionPrefix());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item APPLE = register("apple", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    /**
     * Only durability is set, unlike vanilla, where tool properties also add mining and attack
     * attributes.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().durability(1561));

    private Items() {}

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }
}
