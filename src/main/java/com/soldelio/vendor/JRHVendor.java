/*
 * Fabric's common entrypoint: at mod initialization it runs the registry and networking setup
 * steps in turn, then hooks a server tick listener that periodically sweeps the vendor ledger. The
 * shared mod id and logger live here, and id() is how other classes build identifiers in the mod's
 * namespace.
 */
package com.soldelio.vendor;

import com.soldelio.vendor.command.VendorCommands;
import com.soldelio.vendor.net.VendorNetworking;
import com.soldelio.vendor.reg.ModBlocks;
import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModEntities;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.reg.ModMenus;
import com.soldelio.vendor.reg.ModTabs;
import com.soldelio.vendor.vendor.VendorLedger;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JRHVendor implements ModInitializer {
    public static final String MOD_ID = "jrhvendor";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    /**
     * Prefixes a path with the mod id, e.g. id("textures/entity/factor.png") gives
     * jrhvendor:textures/entity/factor.png.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        ModComponents.register();
        ModBlocks.register();
        ModItems.register();
        ModEntities.register();
        ModMenus.register();
        ModTabs.register();
        VendorCommands.register();
        // Payload types go in before the server handlers, since Fabric refuses a receiver for a
        // payload type it has not registered.
        VendorNetworking.registerTypes();
        VendorNetworking.registerServerHandlers();

        // Sweep the ledger once per second (every 20 ticks).
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The listener fires after every tick; the modulo lets through only ticks whose count
            // is a multiple of the interval, e.g. 0, 20, 40 with an interval of 20.
            if (server.getTickCount() % VendorLedger.SWEEP_INTERVAL_TICKS == 0) {
                VendorLedger.sweep(server);
            }
        });
        LOG.info("[jrhvendor] Merchant's Desk and Factor registered");
    }
}
