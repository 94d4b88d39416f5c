/*
 * Client entrypoint: binds the desk menu type to its screen and the Factor entity to its renderer.
 * It then registers receivers for the two sync payloads, each of which writes its data into the
 * desk menu the player currently has open.
 */
package com.soldelio.vendor.client;

import com.soldelio.vendor.menu.VaultMenu;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.reg.ModEntities;
import com.soldelio.vendor.reg.ModMenus;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.gui.screens.MenuScreens;

/** Client entrypoint: wires menu -> screen, entity -> renderer, and the sync packets in. */
public final class JRHVendorClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MenuScreens.register(ModMenus.MERCHANTS_DESK, VaultScreen::new);
        EntityRendererRegistry.register(ModEntities.FACTOR, FactorRenderer::new);

        // Sync packets update the open desk menu, if any.
        ClientPlayNetworking.registerGlobalReceiver(VendorPayloads.SyncTrades.TYPE, (payload, context) -> {
            // A payload that arrives while no desk menu is open is dropped; the instanceof pattern
            // also casts, so only a VaultMenu is ever updated.
            if (context.player() != null
                    && context.player().containerMenu instanceof VaultMenu menu) {
                menu.setTradeConfig(payload.trades());
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(VendorPayloads.SyncStatus.TYPE, (payload, context) -> {
            if (context.player() != null
                    && context.player().containerMenu instanceof VaultMenu menu) {
                menu.setStatus(payload.status());
            }
        });
    }
}
