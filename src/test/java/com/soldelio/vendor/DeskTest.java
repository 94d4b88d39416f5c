package com.soldelio.vendor;

import com.soldelio.vendor.block.MerchantsDeskBlock;
import com.soldelio.vendor.client.VaultScreen;
import com.soldelio.vendor.reg.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Merchant's Desk: placed from the hand, used to open its user's own vault, stocked through the
 * menu's slots, locked while open, and kept across a stop and a start.
 */
class DeskTest {
    /**
     * The block every desk stands on; a desk placed on it stands one block up, at y 64.
     */
    private static final BlockPos GROUND = new BlockPos(0, 63, 0);

    /** Place, open, stock the vault and the stake, break the desk; a restart keeps what the vault and stake hold. */
    @Test
    void deskOpensStocksAndKeepsTheVault(@TempDir Path world) {
        MinecraftServer server = TestServer.start(world, "DeskAlice");
        ServerPlayer alice = TestServer.player(server, "DeskAlice");
        // A player looking west places a desk facing east, back toward them, as the FACING check
        // below expects.
        alice.setYRot(90.0F);   // looking west
        // Two desks, so placing one leaves one in the hand; menu slot 81 picks that one up below.
        TestServer.useItemOn(alice, new ItemStack(ModBlocks.MERCHANTS_DESK_ITEM, 2), GROUND);
        BlockPos desk = GROUND.above();
        BlockState placed = server.overworld().getBlockState(desk);
        assertEquals(JRHVendor.id("merchants_desk"), BuiltInRegistries.BLOCK.getKey(placed.getBlock()));
        assertEquals(Direction.EAST, placed.getValue(MerchantsDeskBlock.FACING));
        // 2 held minus 1 placed leaves 1.
        assertEquals(1, alice.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        TestServer.useBlock(alice, desk);
        Screen screen = TestServer.screen(alice);
        assertInstanceOf(VaultScreen.class, screen);
        assertEquals("Merchant's Desk", screen.getTitle().getString());
        String text = panel(alice);
        // A fresh vault has all 50 of its slots free.
        for (String shown : List.of("Status", "Vault slots free: 50", "Trades configured: 0", "Buyer Pays",
                "Buyer Gets")) {
            assertTrue(text.contains(shown), shown + " missing from: " + text);
        }

        // By hand: the reserved slots and the stake refuse the carried desk; vault slot 0 takes it.
        AbstractContainerMenu menu = alice.containerMenu;
        // Menu slot 81 holds the main hand's remaining desk; the click puts it on the cursor.
        menu.clicked(81, 0, ClickType.PICKUP, alice);
        // Slots 50 to 53 are reserved and 90 is the stake; each click must leave the desk on the
        // cursor.
        for (int refusing : new int[] {50, 51, 52, 53, 90}) {
            menu.clicked(refusing, 0, ClickType.PICKUP, alice);
            assertTrue(menu.getSlot(refusing).getItem().isEmpty(), "slot " + refusing + " took the desk");
        }
        // Vault slot 0 takes the desk, so the free count drops from 50 to 49.
        menu.clicked(0, 0, ClickType.PICKUP, alice);
        assertTrue(menu.getCarried().isEmpty());
        assertTrue(panel(alice).contains("Vault slots free: 49"), panel(alice));

        // Quick-move: cobblestone to the first free usable slot, emerald blocks to the stake.
        alice.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 64));
        // Inventory indices 9 and 10 show in the menu as slots 54 and 55.
        alice.getInventory().setItem(10, new ItemStack(Items.EMERALD_BLOCK, 5));
        menu.clicked(54, 0, ClickType.QUICK_MOVE, alice);
        menu.clicked(55, 0, ClickType.QUICK_MOVE, alice);
        // Slot 0 already holds the desk, so the first free usable slot is 1.
        assertHolds(alice, 1, Items.COBBLESTONE, 64);
        // Emerald blocks skip the vault slots and go to the stake at 90.
        assertHolds(alice, 90, Items.EMERALD_BLOCK, 5);
        TestServer.screen(alice).onClose();
        // A fresh open recomputes the panel: 50 minus the desk and the cobblestone leaves 48, and
        // the stake does not count.
        TestServer.useBlock(alice, desk);
        assertTrue(panel(alice).contains("Vault slots free: 48"), panel(alice));
        TestServer.screen(alice).onClose();

        // Only the desk block drops. The desk stored in vault slot 0 would make the count 2 if the
        // vault spilled, and it shows again after the restart.
        server.overworld().destroyBlock(desk, true, alice);
        assertTrue(server.overworld().getBlockState(desk).isAir());
        assertEquals(1, server.overworld().getEntitiesOfClass(ItemEntity.class).stream()
                .filter(drop -> drop.getItem().is(ModBlocks.MERCHANTS_DESK_ITEM)).count());
        server.stopServer();

        MinecraftServer again = TestServer.start(world, "DeskAlice");
        ServerPlayer back = TestServer.player(again, "DeskAlice");
        // The old desk is gone, so a new one is placed to reach the same vault.
        TestServer.useBlock(back, TestServer.placeDesk(back, GROUND));
        assertHolds(back, 0, ModBlocks.MERCHANTS_DESK_ITEM, 1);
        assertHolds(back, 1, Items.COBBLESTONE, 64);
        assertHolds(back, 90, Items.EMERALD_BLOCK, 5);
        TestServer.screen(back).onClose();
    }

    /** While Alice's vault is open a second desk tells her it is busy; closing the screen frees it again. */
    @Test
    void openVaultIsBusyUntilItsScreenCloses(@TempDir Path world) {
        MinecraftServer server = TestServer.start(world, "DeskLocker");
        ServerPlayer alice = TestServer.player(server, "DeskLocker");
        BlockPos first = TestServer.placeDesk(alice, GROUND);
        // A second desk three blocks east; the lock belongs to Alice's vault, not to one desk.
        BlockPos second = TestServer.placeDesk(alice, new BlockPos(3, 63, 0));
        TestServer.useBlock(alice, first);
        Screen open = TestServer.screen(alice);

        assertEquals(InteractionResult.FAIL, TestServer.useBlock(alice, second));
        assertEquals("Your vault is busy; try again when it is closed",
                TestServer.read(alice.overlayMessages()).getLast());
        // The refused use leaves the open screen and its menu in place.
        assertSame(open, TestServer.screen(alice));
        assertTrue(alice.containerMenu.stillValid(alice), "the refused use broke the open menu");

        // Closing the screen releases the lock.
        open.onClose();
        assertEquals(InteractionResult.SUCCESS, TestServer.useBlock(alice, second));
        assertInstanceOf(VaultScreen.class, TestServer.screen(alice));
        assertNotSame(open, TestServer.screen(alice));
        // The successful open adds no overlay message; the busy notice is still the only one.
        assertEquals(1, alice.overlayMessages().size());
        TestServer.screen(alice).onClose();
    }

    /** Bob at Alice's desk, while her vault is open, gets his own empty vault; his stock stays out of hers. */
    @Test
    void eachPlayerOpensTheirOwnVault(@TempDir Path world) {
        MinecraftServer server = TestServer.start(world, "DeskOwner", "DeskGuest");
        ServerPlayer alice = TestServer.player(server, "DeskOwner");
        ServerPlayer bob = TestServer.player(server, "DeskGuest");
        BlockPos desk = TestServer.placeDesk(alice, GROUND);
        alice.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 64));
        TestServer.useBlock(alice, desk);
        // Alice's cobblestone goes to her vault slot 0, and her screen stays open while Bob uses
        // the desk.
        alice.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, alice);

        TestServer.useBlock(bob, desk);
        assertInstanceOf(VaultScreen.class, TestServer.screen(bob));
        GuiGraphicsExtractor seen = new GuiGraphicsExtractor();
        TestServer.screen(bob).extractRenderState(seen, 0, 0, 0.0F);
        // Bob's screen draws none of Alice's cobblestone.
        assertTrue(seen.items().stream().noneMatch(drawn -> drawn.stack().is(Items.COBBLESTONE)));
        assertTrue(panel(bob).contains("Vault slots free: 50"), panel(bob));

        bob.getInventory().setItem(9, new ItemStack(Items.DIAMOND_BLOCK, 3));
        bob.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, bob);
        assertHolds(bob, 0, Items.DIAMOND_BLOCK, 3);
        // Both stocks sit in slot 0 of separate vaults.
        assertHolds(alice, 0, Items.COBBLESTONE, 64);
        TestServer.screen(bob).onClose();
        TestServer.screen(alice).onClose();
    }

    /** The player's open screen read as running text: the status panel wraps its labels over lines. */
    private static String panel(ServerPlayer player) {
        // Any run of whitespace becomes one space, so "Vault slots\nfree: 50" still matches "Vault
        // slots free: 50".
        return String.join(" ", TestServer.screenText(player).split("\\s+"));
    }

    /** The player's open desk screen shows {@code count} of {@code item} in menu slot {@code slot}. */
    private static void assertHolds(ServerPlayer player, int slot, Item item, int count) {
        // Reads the client's copy of the menu, so this checks what reached the client.
        ItemStack seen = player.client().player.containerMenu.getSlot(slot).getItem();
        assertTrue(seen.is(item) && seen.getCount() == count, "slot " + slot + " shows " + seen);
    }
}
