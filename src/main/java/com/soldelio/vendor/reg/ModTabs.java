/*
 * Registers a creative tab that lists the desk item and the vendor contract, with the desk as its
 * icon.
 */
package com.soldelio.vendor.reg;

import com.soldelio.vendor.JRHVendor;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class ModTabs {
    private ModTabs() {}

    public static final ResourceKey<CreativeModeTab> JRH_VENDORS_KEY =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, JRHVendor.id("jrh_vendors"));

    public static CreativeModeTab JRH_VENDORS;

    public static void register() {
        // The tab sits in the top row, first column, and is titled by a translation key. The icon
        // supplier is called only later, so the desk item has to be registered by then.
        JRH_VENDORS = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, JRH_VENDORS_KEY,
                CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                        .title(Component.translatable("itemGroup.jrhvendor.vendors"))
                        .icon(() -> new ItemStack(ModBlocks.MERCHANTS_DESK_ITEM))
                        .displayItems((params, output) -> {
                            // This runs when the tab's contents are built and reads both static
                            // fields at that time. Entries appear in this order.
                            output.accept(ModBlocks.MERCHANTS_DESK_ITEM);
                            output.accept(ModItems.VENDOR_CONTRACT);
                        })
                        .build());
    }
}
