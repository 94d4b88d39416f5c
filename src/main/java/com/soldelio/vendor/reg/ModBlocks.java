/*
 * Registers the merchant's desk block and its block item under one shared identifier. The
 * registered objects are kept in static fields that are filled in only when register runs.
 */
package com.soldelio.vendor.reg;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.block.MerchantsDeskBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class ModBlocks {
    private ModBlocks() {}

    public static final Identifier MERCHANTS_DESK_ID = JRHVendor.id("merchants_desk");
    public static final ResourceKey<Block> MERCHANTS_DESK_BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, MERCHANTS_DESK_ID);
    public static final ResourceKey<Item> MERCHANTS_DESK_ITEM_KEY =
            ResourceKey.create(Registries.ITEM, MERCHANTS_DESK_ID);

    /**
     * This field and the one below it are null until register runs.
     */
    public static Block MERCHANTS_DESK;
    public static Item MERCHANTS_DESK_ITEM;

    public static void register() {
        // setId gives the properties the same key that the block is registered under.
        // strength(2.5f) sets both hardness and blast resistance to 2.5.
        BlockBehaviour.Properties deskProps = BlockBehaviour.Properties.of()
                .setId(MERCHANTS_DESK_BLOCK_KEY)
                .mapColor(MapColor.COLOR_GREEN)
                .strength(2.5f)
                .sound(SoundType.WOOD);
        MERCHANTS_DESK = Registry.register(BuiltInRegistries.BLOCK, MERCHANTS_DESK_BLOCK_KEY,
                new MerchantsDeskBlock(deskProps));
        // The item is registered after the block because the BlockItem wraps MERCHANTS_DESK.
        // useBlockDescriptionPrefix makes the item use the block's translation key.
        MERCHANTS_DESK_ITEM = Registry.register(BuiltInRegistries.ITEM, MERCHANTS_DESK_ITEM_KEY,
                new BlockItem(MERCHANTS_DESK, new Item.Properties().setId(MERCHANTS_DESK_ITEM_KEY)
                        .useBlockDescriptionPrefix()));
    }
}
