/*
 * Tests the mod's start-up from three sides, each on a fresh temporary world. The first boots a
 * server in this JVM through TestServer, then checks the registries, the client renderer and
 * payload sending. The second runs the launcher as a separate Java process, feeds it console
 * commands on standard input and reads its merged output from a log file. The third drives two
 * players through desk, contract and Factor, stops and restarts the server on the same folder, and
 * then ticks the loop until the Factor is swept away.
 */
package com.soldelio.vendor;

import com.soldelio.vendor.block.MerchantsDeskBlock;
import com.soldelio.vendor.client.FactorRenderer;
import com.soldelio.vendor.client.VaultScreen;
import com.soldelio.vendor.entity.FactorEntity;
import com.soldelio.vendor.item.VendorContractItem;
import com.soldelio.vendor.menu.VaultStatus;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModMenus;
import com.soldelio.vendor.vault.TradeConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start: what the mod's entrypoints register, the launcher's console, and a world that
 * keeps its vaults and entities across a stop and a start while two players act in it.
 */
class StartTest {

    /** Starting the mod as the launcher does fills the registries with the desk, the Factor and their plumbing. */
    @Test
    void startRegistersWhatTheModNeeds(@TempDir Path world) {
        MinecraftServer server = TestServer.start(world, "StartReg");

        Block desk = BuiltInRegistries.BLOCK.getValue(JRHVendor.id("merchants_desk"));
        assertInstanceOf(MerchantsDeskBlock.class, desk);
        // The cast fails unless the item registered under the desk's id is a BlockItem, and
        // assertSame then requires that it wraps the very block instance registered above.
        assertSame(desk, ((BlockItem) BuiltInRegistries.ITEM.getValue(JRHVendor.id("merchants_desk"))).getBlock());
        assertInstanceOf(VendorContractItem.class, BuiltInRegistries.ITEM.getValue(JRHVendor.id("vendor_contract")));
        EntityType<?> factor = BuiltInRegistries.ENTITY_TYPE.getValue(JRHVendor.id("factor"));
        // Reading the default max health through Fabric's attribute registry shows that the
        // Factor's attributes were registered along with its entity type.
        assertEquals(FactorEntity.MAX_HEALTH,
                FabricDefaultAttributeRegistry.get(factor).getValue(Attributes.MAX_HEALTH));
        assertSame(ModMenus.MERCHANTS_DESK, BuiltInRegistries.MENU.getValue(JRHVendor.id("merchants_desk")));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(JRHVendor.id("jrh_vendors"));
        assertEquals("JRH Vendors", tab.getDisplayName().getString());
        assertSame(ModComponents.CONTRACT_MARK,
                BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(JRHVendor.id("contract")));
        // Building the renderer from the vanilla model set checks the client-side registration,
        // not just that some factory exists.
        assertInstanceOf(FactorRenderer.class, EntityRendererRegistry.get(factor)
                .create(new EntityRendererProvider.Context(EntityModelSet.vanilla())));

        // Every payload crosses the wire with its codec; the five requests have a server receiver already.
        List<CustomPacketPayload> requests = List.of(
                new VendorPayloads.SetGhost(0, 0, Optional.empty()), new VendorPayloads.AdjustCount(0, 0, 1),
                new VendorPayloads.ClearRow(0), new VendorPayloads.CreateVendor(),
                new VendorPayloads.VoidCommitment(UUID.randomUUID()));
        ServerPlayer player = TestServer.player(server, "StartReg");
        player.client();   // the current client, which sends
        // Each request must encode and send without throwing before its receiver is checked.
        for (CustomPacketPayload request : requests) {
            assertDoesNotThrow(() -> ClientPlayNetworking.send(request));
            // Fabric's registerGlobalReceiver returns false when the payload type already has a
            // global receiver, so false here means the mod registered one during start.
            assertFalse(ServerPlayNetworking.registerGlobalReceiver(request.type(), (payload, context) -> {}),
                    request.type() + " has no server receiver");
        }
        // The two server-to-client syncs are sent with their EMPTY values, so encoding an empty
        // trade table and a status with no lines is covered.
        assertDoesNotThrow(() -> ServerPlayNetworking.send(player, new VendorPayloads.SyncTrades(TradeConfig.EMPTY)));
        assertDoesNotThrow(() -> ServerPlayNetworking.send(player, new VendorPayloads.SyncStatus(VaultStatus.EMPTY)));
    }

    /** The launcher as a user runs it: log line, prompt, the mod's command at the console, stop; then a second start. */
    @Test
    void launcherConsoleRunsTheModsCommand(@TempDir Path world, @TempDir Path logs) throws Exception {
        // The three age commands cover a valid call, an unknown player and a count below the
        // argument's minimum of 1, and stop ends the run.
        String out = launch(world, logs.resolve("first.log"),
                "jrhvendor age Alice 1\njrhvendor age Nobody 1\njrhvendor age Alice 0\nstop\n");
        assertTrue(out.contains("Merchant's Desk and Factor registered"), out);
        assertTrue(out.contains("> Type commands"), out);
        // Alice has placed no vendor in this new world, so the count aged is 0 and she holds no
        // contracts.
        assertTrue(out.contains("Aged 0 placed vendor(s) of Alice by 1 days; Alice now holds 0 contract(s)"), out);
        assertTrue(out.contains("No player was found"), out);
        assertTrue(out.contains("Integer must not be less than 1, found 0"), out);
        // The file only exists if stopping through the console saved the world before the process
        // exited.
        assertTrue(Files.exists(world.resolve("entities.dat")), "stop saved nothing");

        // Again on the same folder; the end of input saves and exits too.
        String again = launch(world, logs.resolve("second.log"), "");
        assertTrue(again.contains("Merchant's Desk and Factor registered"), again);
    }

    /** Runs the launcher on {@code world} with Alice and Bob, feeding it {@code input}; asserts it exits 0. */
    private static String launch(Path world, Path log, String input) throws IOException, InterruptedException {
        // The classpath is read from target/classpath.txt relative to the working directory, so
        // the build must have written that file and compiled target/classes first.
        String classpath = "target/classes" + File.pathSeparator
                + Files.readString(Path.of("target/classpath.txt")).trim();
        // The child runs on the same Java installation as the tests; its arguments are the world
        // folder followed by the player names Alice and Bob.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "net.fabricmc.loader.launch.Launcher", world.toString(), "Alice", "Bob")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Closing stdin after writing gives the launcher end of input; with the empty input of the
        // second launch that end comes at once.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        boolean exited = process.waitFor(60, TimeUnit.SECONDS);
        // A launcher still running after 60 seconds is killed so it cannot outlive the test, and
        // the assertion below then fails with its output.
        if (!exited) process.destroyForcibly();
        // The log is read before asserting so that either failure message carries the whole
        // console output.
        String out = Files.readString(log);
        assertTrue(exited, "the launcher did not exit: " + out);
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    /**
     * Two players, each with their own inventory and client; Alice stocks her vault through the desk and places a
     * Factor; a stop and a start keep both; the server loop's ledger sweep then expires the Factor.
     */
    @Test
    void worldKeepsVaultsAndEntitiesAndTheLoopSweeps(@TempDir Path world) {
        MinecraftServer server = TestServer.start(world, "StartAlice", "StartBob");
        ServerPlayer alice = TestServer.player(server, "StartAlice");
        ServerPlayer bob = TestServer.player(server, "StartBob");
        // One tick lets the change to Alice's server inventory reach her client copy, while Bob's
        // client stays empty, showing the two inventories are separate.
        alice.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 64));
        TestServer.tick(server, 1);
        assertTrue(alice.client().player.getInventory().getItem(9).is(Items.COBBLESTONE));
        assertTrue(bob.client().player.getInventory().getItem(9).isEmpty());

        BlockPos desk = TestServer.placeDesk(alice, new BlockPos(0, 63, 0));
        TestServer.useBlock(alice, desk);
        assertInstanceOf(VaultScreen.class, TestServer.screen(alice));
        assertNull(TestServer.screen(bob));
        // Menu index 54 is the first main-inventory slot in VaultMenuLayout, holding the
        // cobblestone from inventory slot 9; quick-move sends it into the vault.
        alice.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, alice);
        TestServer.click(alice, 320, 270, 0);   // Create Vendor
        TestServer.screen(alice).onClose();
        // The contract lands in hotbar slot 0, which the next step uses as the held item.
        assertInstanceOf(VendorContractItem.class, alice.getInventory().getItem(0).getItem());
        // Using the contract on the top face of the block at x 3 spawns exactly one Factor.
        TestServer.useHeldItemOn(alice, new BlockPos(3, 63, 0));
        assertEquals(1, server.overworld().getEntitiesOfClass(FactorEntity.class).size());
        server.stopServer();

        MinecraftServer again = TestServer.start(world, "StartAlice");
        ServerPlayer back = TestServer.player(again, "StartAlice");
        // The Factor and the vault contents are both checked after restart, so entities and vaults
        // are each saved by the stop.
        assertEquals(1, again.overworld().getEntitiesOfClass(FactorEntity.class).size());
        TestServer.useBlock(back, TestServer.placeDesk(back, new BlockPos(0, 63, 0)));
        // The cobblestone was quick-moved into the first vault slot, so after restart it shows in
        // menu slot 0 on the client.
        assertTrue(back.client().player.containerMenu.getSlot(0).getItem().is(Items.COBBLESTONE));
        TestServer.screen(back).onClose();

        again.getCommands().performPrefixedCommand(again.createCommandSourceStack(), "jrhvendor age StartAlice 6");
        // Aging alone does not remove the Factor; it is still present until the server loop runs
        // its sweep.
        assertEquals(1, again.overworld().getEntitiesOfClass(FactorEntity.class).size());
        // The loop runs 24,000 ticks, one Minecraft day, plus 40 more, and by the end the sweep
        // has removed the aged Factor.
        TestServer.tick(again, 24_000 + 40);
        assertTrue(again.overworld().getEntitiesOfClass(FactorEntity.class).isEmpty());
        // The restarted Alice must receive a system message ending in the expiry text; on failure
        // the assertion prints all her system messages.
        assertTrue(TestServer.read(back.systemMessages()).stream().anyMatch(m -> m.endsWith("has expired and left")),
                TestServer.read(back.systemMessages()).toString());
        again.stopServer();
    }
}
