/*
 * Checks the Factor's renderer as the client registers it for ModEntities.FACTOR. One test sets up
 * a real Factor: it opens a desk, sets a one-item trade, creates a contract and places it, then
 * builds the renderer from its provider. submit captures the name tags one frame draws into a
 * SubmitNodeStorage, and createRenderState is called after moving the player to read the head's
 * yaw and pitch. The renderer runs for both a bound Factor and one spawned with no owner.
 */
package com.soldelio.vendor.client;

import com.soldelio.vendor.TestServer;
import com.soldelio.vendor.entity.FactorEntity;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.reg.ModEntities;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.vault.TradeRow;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Factor as the client draws her, through the renderer the client entrypoint registers: a
 * three-line nameplate with her owner on top, and a head that follows a nearby player.
 */
class RendererTest {
    @TempDir
    Path world;

    @Test
    void factorShowsHerOwnerAndWatchesTheNearestPlayer() {
        MinecraftServer server = TestServer.start(world, "RndAlice");
        ServerPlayer alice = TestServer.player(server, "RndAlice");
        // The desk stands away from where the contract is placed, so the Factor appears at (0, 63,
        // 3) and not on the desk.
        TestServer.useBlock(alice, TestServer.placeDesk(alice, new BlockPos(5, 63, 5)));
        alice.client();
        // Only the goods ghost is set, which is still enough for CreateVendor to hand out a
        // contract.
        ClientPlayNetworking.send(new VendorPayloads.SetGhost(0, TradeRow.Ghost.SELL.ordinal(),
                Optional.of(Identifier.withDefaultNamespace("stone"))));
        ClientPlayNetworking.send(new VendorPayloads.CreateVendor());
        alice.closeContainer();
        Inventory inventory = alice.getInventory();
        int slot = 0;
        while (!inventory.getItem(slot).is(ModItems.VENDOR_CONTRACT)) slot++;
        TestServer.useItemOn(alice, inventory.removeItemNoUpdate(slot), new BlockPos(0, 63, 3));
        FactorEntity factor = server.overworld().getEntitiesOfClass(FactorEntity.class).getFirst();

        @SuppressWarnings("unchecked")
        EntityRendererProvider<FactorEntity> provider =
                (EntityRendererProvider<FactorEntity>) EntityRendererRegistry.get(ModEntities.FACTOR);
        // A Context built on the vanilla model set is all the provider is given; the cast expects
        // a FactorRenderer back.
        FactorRenderer renderer = (FactorRenderer) provider.create(new EntityRendererProvider.Context(EntityModelSet.vanilla()));

        List<SubmitNodeStorage.NameTag> tags = submit(renderer, factor);
        assertEquals(List.of("Use to trade", "Trading while the owner is away", "RndAlice's Factor"),
                tags.stream().map(tag -> tag.text().getString()).toList());
        // Tags come bottom first: the owner line, the last, has the greatest y.
        assertTrue(tags.get(0).translation().y < tags.get(1).translation().y
                && tags.get(1).translation().y < tags.get(2).translation().y, "each line steps up");
        // A Factor spawned with no owner shows "?" in place of the name.
        FactorEntity unbound = ModEntities.FACTOR.create(server.overworld(), EntitySpawnReason.MOB_SUMMONED);
        assertEquals("?'s Factor", submit(renderer, unbound).get(2).text().getString());

        // She stands at (0.5, 64, 3.5) facing north, toward where Alice joined.
        alice.setPos(2.5, 66.0, 1.5);
        FactorRenderState state = renderer.createRenderState(factor, 0.0F);
        assertEquals(45.0F, state.yRot, 0.01F);
        assertEquals(-35.26F, state.xRot, 0.01F);
        renderer.submit(state, new PoseStack(), new SubmitNodeStorage(), new CameraRenderState());
        // Submitting copies the state's yaw into the model's head in radians.
        assertEquals(Math.toRadians(45.0), renderer.getModel().getHead().yRot, 1.0E-4, "the baked head turns");

        // Offset (6, 10, 0): due east is 90 degrees and the raw pitch is atan(10 / 6) ≈ 59
        // degrees, clamped to 70 and -40.
        alice.setPos(6.5, 74.0, 3.5);
        state = renderer.createRenderState(factor, 0.0F);
        assertEquals(70.0F, state.yRot, 0.01F, "clamped to the neck");
        assertEquals(-40.0F, state.xRot, 0.01F);

        // At 12.1 blocks due east the head no longer follows and both angles stay at 0.
        alice.setPos(12.6, 64.0, 3.5);
        state = renderer.createRenderState(factor, 0.0F);
        assertEquals(0.0F, state.yRot);
        assertEquals(0.0F, state.xRot);
    }

    private static List<SubmitNodeStorage.NameTag> submit(FactorRenderer renderer, FactorEntity factor) {
        // A fresh storage for each call, so the tags returned belong to this Factor alone.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        renderer.submit(renderer.createRenderState(factor, 0.0F), new PoseStack(), storage, new CameraRenderState());
        return storage.nameTags();
    }
}
