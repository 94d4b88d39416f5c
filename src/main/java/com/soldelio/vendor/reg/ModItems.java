/*
 * Registers the vendor contract item under its key and keeps it in a static field that stays null
 * until register runs.
 */
package com.soldelio.vendor.reg;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.item.VendorContractItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ModItems {
    private ModItems() {}

    public static final Identifier VENDOR_CONTRACT_ID = JRHVendor.id("vendor_contract");
    public static final ResourceKey<Item> VENDOR_CONTRACT_KEY =
            ResourceKey.create(Registries.ITEM, VENDOR_CONTRACT_ID);

    public static Item VENDOR_CONTRACT;

    public static void register() {
        // setId uses the same key the item is registered under, and stacksTo(1) keeps each
        // contract in its own stack.
        VENDOR_CONTRACT = Registry.register(BuiltInRegistries.ITEM, VENDOR_CONTRACT_KEY,
                new VendorContractItem(new Item.Properties().setId(VENDOR_CONTRACT_KEY).stacksTo(1)));
    }
}
