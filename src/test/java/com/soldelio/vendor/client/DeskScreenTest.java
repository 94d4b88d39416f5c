/*
 * Drives the desk screen end to end through TestServer: each test starts a server in its own
 * temporary world, places and opens a desk, then acts by clicking screen points or sending
 * VendorPayloads from the client, and checks what the screen draws. Click points are the panel's
 * corner (LEFT, TOP) plus VaultMenuLayout offsets. Every read goes through render, which captures
 * one frame into a GuiGraphicsExtractor holding its drawn items, text and tooltip. Clicking a
 * ghost cell opens the item picker, and clicking an item there returns to the desk screen.
 * Starting a second server on the same world directory checks what persists.
 */
package com.soldelio.vendor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldelio.vendor.TestServer;
import com.soldelio.vendor.menu.MerchantsDeskMenuProvider;
import com.soldelio.vendor.menu.VaultMenuLayout;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.vault.TradeRow;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desk screen as its owner uses it: trade rows set through the item picker, their count arrows
 * and clear controls, Create Vendor and the two-step void, and the server's refusals.
 */
class DeskScreenTest {
    /** The desk screen's panel is 420x250, centred on the client's 640x360. */
    private static final int LEFT = (Minecraft.WIDTH - 420) / 2;
    /**
     * With the 640x360 size stated above, LEFT is (640 - 420) / 2 = 110 and TOP is (360 - 250) / 2
     * = 55; every click point below is this corner plus a layout offset.
     */
    private static final int TOP = (Minecraft.HEIGHT - 250) / 2;
    /**
     * The desk is placed on this block; the third test reopens it at GROUND.above(), so that is
     * where the desk stands.
     */
    private static final BlockPos GROUND = new BlockPos(0, 63, 0);

    /**
     * A fresh directory for each test; the first test starts a second server on the same directory
     * to see what was saved.
     */
    @TempDir
    Path world;

    @Test
    void ownerSetsTradeRowsThatSurviveARestart() {
        // The player name passed to start is the one openDesk joins with.
        MinecraftServer server = TestServer.start(world, "DeskTrader");
        ServerPlayer owner = openDesk(server, "DeskTrader");

        // Button 0 on a ghost cell does not set an item directly; it swaps the desk screen for the
        // picker.
        TestServer.click(owner, ghostX(TradeRow.Ghost.PAY_A), ghostY(0), 0);
        assertInstanceOf(ItemPickerScreen.class, TestServer.screen(owner));
        // Typing into the picker's search box filters its grid; "emer" is expected to leave
        // exactly the emerald and the emerald block.
        search(owner, "emer");
        // Rendered with the mouse at 0,0 so no tooltip is hovered and only the grid is read.
        GuiGraphicsExtractor shown = render(owner, 0, 0);
        assertEquals(Set.of(Items.EMERALD, Items.EMERALD_BLOCK),
                shown.items().stream().map(d -> d.stack().getItem()).collect(Collectors.toSet()));
        assertTrue(shown.allText().contains("2 matching items"), shown.allText());
        clickDrawn(owner, shown, Items.EMERALD);
        assertInstanceOf(VaultScreen.class, TestServer.screen(owner));
        assertEquals(Items.EMERALD, ghostItem(owner, 0, TradeRow.Ghost.PAY_A));
        // A row with only a payment set is not counted; the count reaches 1 only once row 0 also
        // has goods.
        assertTrue(text(owner).contains("Trades configured: 0"));

        pick(owner, 0, TradeRow.Ghost.SELL, "diamond", Items.DIAMOND);
        assertTrue(text(owner).contains("Trades configured: 1"));
        pick(owner, 1, TradeRow.Ghost.PAY_A, "pearl", Items.ENDER_PEARL);
        pick(owner, 1, TradeRow.Ghost.SELL, "bread", Items.BREAD);
        assertEquals(Items.BREAD, ghostItem(owner, 1, TradeRow.Ghost.SELL));
        assertTrue(text(owner).contains("Trades configured: 2"));

        // Ender pearls stack to 16: the arrows walk the count and stop at 16 and at 1.
        clickArrow(owner, 1, TradeRow.Ghost.PAY_A, true, 1);
        assertEquals("Count: 2", ghostTooltip(owner, 1, TradeRow.Ghost.PAY_A).get(1));
        // Twenty up clicks from 2 would pass 16 but stop there; twenty down clicks then stop at 1
        // rather than going to 0.
        clickArrow(owner, 1, TradeRow.Ghost.PAY_A, true, 20);
        assertEquals("Count: 16", ghostTooltip(owner, 1, TradeRow.Ghost.PAY_A).get(1));
        clickArrow(owner, 1, TradeRow.Ghost.PAY_A, false, 20);
        assertEquals("Count: 1", ghostTooltip(owner, 1, TradeRow.Ghost.PAY_A).get(1));
        // Two more clicks leave the pearl count at 3, the value checked after the restart.
        clickArrow(owner, 1, TradeRow.Ghost.PAY_A, true, 2);

        // Button 1 on a ghost clears only that ghost: row 0 keeps its emerald payment but loses
        // its goods, so the trade count drops from 2 to 1.
        TestServer.click(owner, ghostX(TradeRow.Ghost.SELL), ghostY(0), 1);
        assertNull(ghostItem(owner, 0, TradeRow.Ghost.SELL));
        assertEquals(Items.EMERALD, ghostItem(owner, 0, TradeRow.Ghost.PAY_A));
        assertTrue(text(owner).contains("Trades configured: 1"));
        // The row's clear button, clicked 6 px inside its corner, removes what is left of row 0.
        TestServer.click(owner, LEFT + VaultMenuLayout.clearButtonX() + 6, TOP + VaultMenuLayout.clearButtonY(0) + 6, 0);
        assertNull(ghostItem(owner, 0, TradeRow.Ghost.PAY_A));

        // The second server reads the same world, so row 1's pearl x3 for bread must come back and
        // row 0 must stay empty.
        server.stopServer();
        server = TestServer.start(world, "DeskTrader");
        owner = openDesk(server, "DeskTrader");
        assertEquals(Items.ENDER_PEARL, ghostItem(owner, 1, TradeRow.Ghost.PAY_A));
        assertEquals("Count: 3", ghostTooltip(owner, 1, TradeRow.Ghost.PAY_A).get(1));
        assertEquals(Items.BREAD, ghostItem(owner, 1, TradeRow.Ghost.SELL));
        assertNull(ghostItem(owner, 0, TradeRow.Ghost.PAY_A));
        assertTrue(text(owner).contains("Trades configured: 1"));
        owner.closeContainer();
    }

    @Test
    void createVendorIssuesContractsAndVoidTakesThemBack() {
        MinecraftServer server = TestServer.start(world, "DeskIssuer");
        ServerPlayer owner = openDesk(server, "DeskIssuer");
        // Fixed panel offsets for the Create Vendor and void buttons, both added to the same LEFT
        // and TOP corner.
        int createX = LEFT + 214;
        int createY = TOP + 222;
        int voidX = LEFT + 316;
        int voidY = TOP + 228;

        TestServer.click(owner, createX, createY, 0);
        // One tick passes before the new contract is looked for in the client's copy of the menu.
        TestServer.tick(server, 1);
        Slot held = owner.client().player.containerMenu.slots.stream()
                .filter(s -> s.getItem().is(ModItems.VENDOR_CONTRACT)).findFirst().orElseThrow();
        // Hovering the contract's slot centre shows its term and its owner's name.
        assertEquals(List.of("Vendor Contract", "Term: 7 days", "Owner: DeskIssuer"),
                render(owner, LEFT + held.x + 8, TOP + held.y + 8).tooltip());
        assertTrue(text(owner).contains("Contracts held: 1"));
        assertEquals(List.of("Voids your next unplaced contract"), render(owner, voidX, voidY).tooltip());

        // Two more clicks bring the player to three contracts.
        TestServer.click(owner, createX, createY, 0);
        TestServer.click(owner, createX, createY, 0);
        assertEquals(List.of("You hold the limit of 3 vendors"), render(owner, createX, createY).tooltip());
        assertFalse(TestServer.click(owner, createX, createY, 0));
        // Sending CreateVendor directly, without the button, still leaves three contracts, so the
        // server keeps the limit on its own.
        send(owner, new VendorPayloads.CreateVendor());
        // The stacks are kept so the same contracts can be used once they have been voided.
        List<ItemStack> contracts = contracts(owner);
        assertEquals(3, contracts.size());
        assertTrue(text(owner).contains("Contracts held: 3"));

        // Each void takes two clicks: the first arms the button, which then reads "Void 7 days?",
        // and the second confirms. After each confirmation the held count falls 2, 1, 0, the count
        // line is gone at 0, and the button reads "Void contract" again.
        for (int left = 2; left >= 0; left--) {
            TestServer.click(owner, voidX, voidY, 0);
            assertTrue(text(owner).contains("Void 7 days?"));
            TestServer.click(owner, voidX, voidY, 0);
            String text = text(owner);
            assertTrue(left == 0 ? !text.contains("Contracts held") : text.contains("Contracts held: " + left), text);
            assertTrue(text.contains("Void contract"), text);
        }
        assertEquals(List.of("No unplaced contract to void"), render(owner, voidX, voidY).tooltip());
        assertFalse(TestServer.click(owner, voidX, voidY, 0));

        owner.closeContainer();
        // The menu is closed first; each voided contract used on the ground is refused with the
        // same overlay, three in all.
        for (ItemStack contract : contracts) {
            TestServer.useItemOn(owner, contract, GROUND);
        }
        assertEquals(List.of("This contract is void", "This contract is void", "This contract is void"),
                TestServer.read(owner.overlayMessages()));
    }

    @Test
    void serverIgnoresBadRowsGhostsAndForeignMenus() {
        MinecraftServer server = TestServer.start(world, "DeskGuard");
        ServerPlayer owner = openDesk(server, "DeskGuard");
        // Row 0 gets an emerald at ghost 0 and a diamond at ghost 2, enough for one trade, so
        // CreateVendor can issue a contract.
        send(owner, new VendorPayloads.SetGhost(0, 0, Optional.of(BuiltInRegistries.ITEM.getKey(Items.EMERALD))));
        send(owner, new VendorPayloads.SetGhost(0, 2, Optional.of(BuiltInRegistries.ITEM.getKey(Items.DIAMOND))));
        send(owner, new VendorPayloads.CreateVendor());
        TestServer.tick(server, 1);
        // The contract's mark carries the commitment id that VoidCommitment needs further down.
        UUID commitment = contracts(owner).getFirst().get(ModComponents.CONTRACT_MARK).commitment();
        // A snapshot of everything drawn; later snapshots must match it exactly.
        String before = view(owner);

        // Rows -1 and 8 and ghosts -1 and 3 are treated here as outside the desk's ranges; none of
        // these requests may change what is drawn.
        for (int row : new int[] {-1, 8}) {
            send(owner, new VendorPayloads.SetGhost(row, 0, Optional.of(BuiltInRegistries.ITEM.getKey(Items.APPLE))));
            send(owner, new VendorPayloads.AdjustCount(row, 0, 1));
            send(owner, new VendorPayloads.ClearRow(row));
        }
        for (int ghost : new int[] {-1, 3}) {
            send(owner, new VendorPayloads.SetGhost(0, ghost, Optional.of(BuiltInRegistries.ITEM.getKey(Items.APPLE))));
            send(owner, new VendorPayloads.AdjustCount(0, ghost, 1));
        }
        assertEquals(before, view(owner));

        // The lock lost under an open menu, no menu at all, and a menu on someone else's vault.
        VaultLock.DEFAULT.release(owner.getUUID(), VaultLock.Holder.player(owner.getUUID()));
        sendEveryRequest(owner, commitment);
        owner.closeContainer();
        sendEveryRequest(owner, commitment);
        UUID stranger = UUID.randomUUID();
        // A desk menu on a stranger's vault, with the owner as lock holder; requests made through
        // it must not touch the owner's vault.
        owner.openMenu(new MerchantsDeskMenuProvider(VendorVaults.get(server), stranger,
                VaultLock.DEFAULT, VaultLock.Holder.player(owner.getUUID())));
        sendEveryRequest(owner, commitment);
        owner.closeContainer();

        // Reopening the owner's own desk shows the same drawing and still one contract, so no
        // request in the three cases took effect.
        TestServer.useBlock(owner, GROUND.above());
        assertEquals(before, view(owner));
        assertEquals(1, contracts(owner).size());
        owner.closeContainer();
    }

    /** Places a desk for the joined player {@code name} and opens it with an empty hand. */
    private static ServerPlayer openDesk(MinecraftServer server, String name) {
        ServerPlayer player = TestServer.player(server, name);
        BlockPos desk = TestServer.placeDesk(player, GROUND);
        TestServer.useBlock(player, desk);
        assertInstanceOf(VaultScreen.class, TestServer.screen(player));
        return player;
    }

    /**
     * Sends one request of each kind, all with a row and ghost in range, so only the menu and lock
     * state can turn them away.
     */
    private static void sendEveryRequest(ServerPlayer player, UUID commitment) {
        send(player, new VendorPayloads.SetGhost(0, 2, Optional.of(BuiltInRegistries.ITEM.getKey(Items.APPLE))));
        send(player, new VendorPayloads.AdjustCount(0, 0, 1));
        send(player, new VendorPayloads.ClearRow(0));
        send(player, new VendorPayloads.CreateVendor());
        send(player, new VendorPayloads.VoidCommitment(commitment));
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        // ClientPlayNetworking.send takes no player; client() is called on this player first with
        // its result unused, as every send in these tests does.
        player.client();
        ClientPlayNetworking.send(payload);
    }

    /** Clicks the ghost, searches, and clicks {@code item} in the picker's grid. */
    private static void pick(ServerPlayer player, int row, TradeRow.Ghost ghost, String query, Item item) {
        TestServer.click(player, ghostX(ghost), ghostY(row), 0);
        search(player, query);
        clickDrawn(player, render(player, 0, 0), item);
    }

    private static void search(ServerPlayer player, String query) {
        // Takes the first EditBox among the open screen's children, which for the picker is its
        // search box.
        TestServer.screen(player).children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .findFirst().orElseThrow().setValue(query);
    }

    private static void clickDrawn(ServerPlayer player, GuiGraphicsExtractor drawn, Item item) {
        // Fails if the item is not drawn; the click lands 8 px into the cell, the centre of a 16
        // px item.
        GuiGraphicsExtractor.DrawnItem cell = drawn.items().stream()
                .filter(d -> d.stack().is(item)).findFirst().orElseThrow();
        TestServer.click(player, cell.x() + 8, cell.y() + 8, 0);
    }

    private static void clickArrow(ServerPlayer player, int row, TradeRow.Ghost ghost, boolean up, int times) {
        // Each click is one step of the count; the point is 4 px inside the arrow at the row's up
        // or down position.
        int y = TOP + (up ? VaultMenuLayout.arrowUpY(row) : VaultMenuLayout.arrowDownY(row)) + 4;
        for (int i = 0; i < times; i++) {
            TestServer.click(player, LEFT + VaultMenuLayout.arrowX(ghost) + 4, y, 0);
        }
    }

    /** The item the desk screen draws in a ghost cell, or null. */
    private static Item ghostItem(ServerPlayer player, int row, TradeRow.Ghost ghost) {
        // The cell's exact top-left corner is used, since drawn items are matched by position.
        int x = LEFT + VaultMenuLayout.ghostX(ghost);
        int y = TOP + VaultMenuLayout.ghostY(row);
        // The mouse is at 0,0 so no hover tooltip adds items; null means the cell is empty.
        return render(player, 0, 0).items().stream().filter(d -> d.x() == x && d.y() == y)
                .map(d -> d.stack().getItem()).findFirst().orElse(null);
    }

    private static List<String> ghostTooltip(ServerPlayer player, int row, TradeRow.Ghost ghost) {
        // Hovers the cell centre so the tooltip for that ghost is drawn.
        return render(player, ghostX(ghost), ghostY(row)).tooltip();
    }

    private static int ghostX(TradeRow.Ghost ghost) {
        return LEFT + VaultMenuLayout.ghostX(ghost) + 8;
    }

    private static int ghostY(int row) {
        return TOP + VaultMenuLayout.ghostY(row) + 8;
    }

    /** The screen's text as read, the panel's wrapped lines joined again. */
    private static String text(ServerPlayer player) {
        // Joins wrapped lines so phrases such as "Trades configured: 1" match even when split
        // across lines.
        return TestServer.screenText(player).replace('\n', ' ');
    }

    /** Everything the screen draws: its text, then each item and where it stands. */
    private static String view(ServerPlayer player) {
        GuiGraphicsExtractor drawn = render(player, 0, 0);
        // Items are listed as item@x,y in draw order, so a moved or changed item alters the
        // string.
        return drawn.allText() + drawn.items().stream()
                .map(d -> d.stack().getItem() + "@" + d.x() + "," + d.y()).toList();
    }

    private static GuiGraphicsExtractor render(ServerPlayer player, int mouseX, int mouseY) {
        // A new extractor for every call, so nothing from an earlier frame leaks into this one.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        TestServer.screen(player).extractRenderState(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    /** The Vendor Contracts in the player's inventory. */
    private static List<ItemStack> contracts(ServerPlayer player) {
        // Scans every inventory slot and keeps the stacks as getItem returns them; a player with
        // no contract gives an empty list.
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.VENDOR_CONTRACT)) out.add(stack);
        }
        return out;
    }
}
