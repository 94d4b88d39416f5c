// Stand-in for Minecraft 26.3's Bootstrap: registers the vanilla entries the mod names, then freezes the registries.
package net.minecraft.server;

import java.util.Objects;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean registered;
    private static boolean bootstrapped;

    private Bootstrap() {}

    /** Registers the vanilla entries and freezes every built-in registry; later calls do nothing. */
    public static synchronized void bootStrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        registerVanilla();
        BuiltInRegistries.freezeAll();
    }

    /** Registers the vanilla entries once, leaving the registries open for mods. */
    public static synchronized void registerVanilla() {
        if (registered) {
            return;
        }
        registered = true;
        // Reading a constant runs the holder class's static initialiser, which registers its entries.
        Objects.requireNonNull(DataComponents.CUSTOM_NAME);
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(VanillaRegistries.createWorldLookup());
    }
}
