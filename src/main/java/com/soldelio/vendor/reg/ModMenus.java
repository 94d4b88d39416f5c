/*
 * Creates the desk's menu type and registers it. The type object exists from class load, and
 * register only adds it to the registry.
 */
package com.soldelio.vendor.reg;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.menu.VaultMenu;
import com.soldelio.vendor.menu.VaultOpenData;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ModMenus {
    private ModMenus() {}

    /**
     * VaultOpenData.STREAM_CODEC carries the data sent when the menu opens, which VaultMenu::new
     * receives.
     */
    public static final ExtendedMenuType<VaultMenu, VaultOpenData> MERCHANTS_DESK =
            new ExtendedMenuType<>(VaultMenu::new, VaultOpenData.STREAM_CODEC);

    public static void register() {
        Registry.register(BuiltInRegistries.MENU, JRHVendor.id("merchants_desk"), MERCHANTS_DESK);
    }
}
