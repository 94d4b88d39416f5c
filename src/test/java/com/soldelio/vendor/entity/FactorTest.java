/*
 * Plays whole vendor stories on a live test server: an owner sets trade rows and stocks her vault
 * at the desk, creates a contract and places it, and other players buy from the Factor through the
 * vanilla merchant menu. Owner actions are sent as VendorPayloads or done by clicking drawn text,
 * and the vault is filled by shift-clicking from inventory slot 9. Buyer actions shift-click
 * stacks into the merchant menu's payment slots and out of its result slot. Checks read the
 * client's copy of the menu, the VendorVaults data and overlay messages, and two tests restart the
 * server to see what persists.
 */
package com.soldelio.vendor.entity;

import com.soldelio.vendor.TestServer;
import com.soldelio.vendor.client.VaultScreen;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.vault.TradeRow;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.VendorClock;
import com.soldelio.vendor.vendor.VendorCommitment;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Contracts and the Factor, from the start: an owner sets trades and stock at her desk, places a
 * Factor with a contract, and other players buy from it through the merchant menu.
 */
class FactorTest {
    /**
     * Desks sit on this block, so each desk is at GROUND.above() and its Factor one block higher.
     */
    private static final BlockPos GROUND = new BlockPos(0, 63, 0);

    @TempDir
    Path world;
    /**
     * Kept in a field so the AfterEach hook can stop whichever server a test last started,
     * including one started after a restart.
     */
    private MinecraftServer server;

    @AfterEach
    void stop() {
        if (server != null) server.stopServer();
    }

    @Test
    void placingAContractPutsAFactorAboveTheBlockFacingTheOwner() {
        server = TestServer.start(world, "FtAlice");
        ServerPlayer alice = TestServer.player(server, "FtAlice");
        BlockPos desk = openDesk(alice, GROUND);
        setRow(alice, 0, Items.EMERALD, 1, Items.DIAMOND, 1);
        stock(alice, new ItemStack(Items.DIAMOND, 5));
        ItemStack contract = createVendor(alice);
        alice.closeContainer();
        // Forty ticks pass between creating and placing, so the expiry check below shows the term
        // counting from placement.
        TestServer.tick(server, 40);

        alice.setPos(0.5, 65.0, 3.5);
        alice.setYRot(180.0F);   // looking north, at the desk
        long now = server.overworld().getGameTime();
        TestServer.useItemOn(alice, contract, desk);

        FactorEntity factor = onlyFactor();
        assertEquals(desk.above(), factor.blockPosition());
        double yaw = Math.toRadians(factor.getYRot());
        double toAliceX = alice.getX() - factor.getX(), toAliceZ = alice.getZ() - factor.getZ();
        // Dot product of the Factor's forward vector (-sin yaw, cos yaw) with the unit direction
        // to Alice. Alice stands at (0.5, 3.5) and the Factor at (0.5, 0.5), so the direction is
        // (0, 3); facing her exactly means yaw 0 and a result of 3 / 3 = 1.
        assertEquals(1.0, (-Math.sin(yaw) * toAliceX + Math.cos(yaw) * toAliceZ) / Math.hypot(toAliceX, toAliceZ), 1e-6);
        assertTrue(alice.getMainHandItem().isEmpty(), "the contract is consumed");

        VendorCommitment placed = VendorVaults.get(server).commitmentsOf(alice.getUUID()).getFirst();
        assertTrue(placed.isPlaced());
        // Expiry is the game time just before placement plus seven days of VendorClock ticks.
        assertEquals(now + 7 * VendorClock.TICKS_PER_DAY, placed.expiresAt());

        TestServer.useBlock(alice, desk);
        String status = TestServer.screenText(alice).replace('\n', ' ');
        // Reopening the desk lists the placed Factor's position and days left.
        assertTrue(status.contains("Factor at overworld 0,65,0: 7 days left"), status);
        alice.closeContainer();
    }

    @Test
    void bobBuysFromTheFactorAndTheShopSurvivesARestart() {
        server = TestServer.start(world, "FtAlice", "FtBob");
        ServerPlayer alice = TestServer.player(server, "FtAlice");
        BlockPos desk = openDesk(alice, GROUND);
        // Row 0 asks 3 emeralds for 2 diamonds; with 4 diamonds stocked it can run 4 / 2 = 2
        // times.
        setRow(alice, 0, Items.EMERALD, 3, Items.DIAMOND, 2);
        setRow(alice, 1, Items.GOLD_INGOT, 1, Items.APPLE, 1);
        setRow(alice, 2, Items.COAL, 1, Items.BREAD, 1);   // no bread in stock
        stock(alice, new ItemStack(Items.DIAMOND, 4), new ItemStack(Items.APPLE, 1));
        ItemStack contract = createVendor(alice);
        alice.closeContainer();
        TestServer.useItemOn(alice, contract, desk);

        ServerPlayer bob = TestServer.player(server, "FtBob");
        onlyFactor().interact(bob, InteractionHand.MAIN_HAND);
        assertInstanceOf(MerchantScreen.class, TestServer.screen(bob));
        List<String> shop = List.of(TestServer.screenText(bob).split("\n"));
        assertTrue(shop.containsAll(List.of("FtAlice's Factor", "3 minecraft:emerald -> 2 minecraft:diamond",
                "1 minecraft:gold_ingot -> 1 minecraft:apple", "1 minecraft:coal -> 1 minecraft:bread (out of stock)")), shop.toString());
        // That count of 2 uses reaches the buyer's client as the first offer's maxUses.
        assertEquals(2, clientOffers(bob).getFirst().getMaxUses());

        buy(bob, new ItemStack(Items.EMERALD, 3));
        // Bob now holds the 2 diamonds and has given all 3 emeralds; the vault keeps 2 diamonds
        // and has the emeralds.
        assertEquals(2, count(bob, Items.DIAMOND));
        assertEquals(0, count(bob, Items.EMERALD));
        List<ItemStack> vault = VendorVaults.get(server).vault(alice.getUUID()).items();
        assertEquals(2, count(vault, Items.DIAMOND));
        assertEquals(3, count(vault, Items.EMERALD));
        // With 2 diamonds left, the offer can run once more, so maxUses becomes 1.
        assertEquals(1, clientOffers(bob).getFirst().getMaxUses(), "the offers are sent again with the new stock");
        bob.closeContainer();

        server.stopServer();
        // Same world directory, so the Factor, its owner's name and the vault must all come back.
        server = TestServer.start(world, "FtAlice", "FtBob");
        FactorEntity factor = onlyFactor();
        assertEquals(desk.above(), factor.blockPosition());
        assertEquals("FtAlice", factor.ownerName());
        vault = VendorVaults.get(server).vault(alice.getUUID()).items();
        assertEquals(2, count(vault, Items.DIAMOND));
        assertEquals(3, count(vault, Items.EMERALD));

        bob = TestServer.player(server, "FtBob");
        factor.interact(bob, InteractionHand.MAIN_HAND);
        buy(bob, new ItemStack(Items.EMERALD, 3));
        assertEquals(2, count(bob, Items.DIAMOND));
        // vault was fetched before this purchase; these asserts expect it to show the sale,
        // leaving 0 diamonds and 3 + 3 = 6 emeralds.
        assertEquals(0, count(vault, Items.DIAMOND));
        assertEquals(6, count(vault, Items.EMERALD));
        // With no diamonds left the first row is listed as out of stock.
        assertTrue(TestServer.screenText(bob).contains("-> 2 minecraft:diamond (out of stock)"));
        bob.closeContainer();
    }

    @Test
    void contractsThatMayNotBePlacedPlaceNothing() {
        server = TestServer.start(world, "FtAlice", "FtBob");
        ServerPlayer alice = TestServer.player(server, "FtAlice");
        ServerPlayer bob = TestServer.player(server, "FtBob");
        BlockPos desk = openDesk(alice, GROUND);
        ItemStack contract = createVendor(alice);

        // Bob holds Alice's contract; using it is refused with an overlay and no Factor.
        TestServer.useItemOn(bob, contract, desk);
        assertEquals("This contract belongs to someone else", lastOverlay(bob));
        bob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);   // he hands it back

        // Voiding is two clicks on drawn text: the first arms, the second confirms.
        clickText(alice, "Void contract");   // arm
        clickText(alice, "Void 7 days?");    // confirm
        TestServer.useItemOn(alice, contract, desk);
        assertEquals("This contract is void", lastOverlay(alice));
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);   // she puts it away

        ItemStack fresh = createVendor(alice);
        alice.closeContainer();
        TestServer.useItemOn(alice, fresh, GROUND);   // the face above is the desk
        assertEquals("There is no room for a Factor here", lastOverlay(alice));

        // None of the three attempts placed a Factor, took a contract or marked a commitment
        // placed.
        assertTrue(server.overworld().getEntitiesOfClass(FactorEntity.class).isEmpty());
        assertEquals(1, contract.getCount());
        assertEquals(1, fresh.getCount());
        assertTrue(VendorVaults.get(server).commitmentsOf(alice.getUUID()).stream().noneMatch(VendorCommitment::isPlaced));
    }

    @Test
    void badPaymentsEmptyRowsAndBusyVaultsSellNothing() {
        server = TestServer.start(world, "FtAlice", "FtBob", "FtCarol", "FtDave");
        ServerPlayer alice = TestServer.player(server, "FtAlice");
        ServerPlayer bob = TestServer.player(server, "FtBob");
        ServerPlayer carol = TestServer.player(server, "FtCarol");
        BlockPos desk = openDesk(alice, GROUND);
        setRow(alice, 0, Items.EMERALD, 1, Items.DIAMOND, 1);
        // Row 1 takes a pickaxe so that damaged and enchanted payments can be tried.
        setRow(alice, 1, Items.IRON_PICKAXE, 1, Items.GOLD_INGOT, 1);
        setRow(alice, 2, Items.COAL, 1, Items.APPLE, 1);
        ItemStack namedApple = new ItemStack(Items.APPLE, 8);
        namedApple.set(DataComponents.CUSTOM_NAME, Component.literal("Prize apple"));
        // The apples in stock carry a custom name, so the apple row has no plain goods to sell.
        stock(alice, new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.GOLD_INGOT, 5), namedApple);
        ItemStack contract = createVendor(alice);
        alice.closeContainer();
        TestServer.useItemOn(alice, contract, desk);
        FactorEntity factor = onlyFactor();
        String before = VendorVaults.get(server).vault(alice.getUUID()).items().toString();

        factor.interact(bob, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.screenText(bob).contains("-> 1 minecraft:apple (out of stock)"), "only plain goods sell");
        ItemStack renamed = new ItemStack(Items.EMERALD);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Shiny"));
        ItemStack damaged = new ItemStack(Items.IRON_PICKAXE);
        damaged.setDamageValue(10);
        ItemStack enchanted = new ItemStack(Items.IRON_PICKAXE);
        ItemEnchantments.Mutable unbreaking = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        unbreaking.set(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING), 1);
        enchanted.set(DataComponents.ENCHANTMENTS, unbreaking.toImmutable());
        // Renamed, damaged and enchanted payments must give no result, and coal matches only the
        // apple row, which is out of stock. After each try the result and payment slots are
        // shift-clicked back out.
        for (ItemStack payment : List.of(renamed, damaged, enchanted, new ItemStack(Items.COAL))) {
            pay(bob, payment);
            assertTrue(result(bob).isEmpty(), payment + " " + payment.getComponentsPatch());
            bob.containerMenu.clicked(MerchantMenu.RESULT_SLOT, 0, ClickType.QUICK_MOVE, bob);
            bob.containerMenu.clicked(MerchantMenu.PAYMENT1_SLOT, 0, ClickType.QUICK_MOVE, bob);
        }
        pay(bob, new ItemStack(Items.IRON_PICKAXE));
        // The plain pickaxe shows its gold ingot in the result slot, which Bob never takes.
        assertEquals("1 minecraft:gold_ingot", result(bob).toString(), "a plain payment is served");

        // While Bob has the merchant menu open, the owner's desk and a second buyer are both
        // turned away with an overlay and no screen.
        TestServer.useBlock(alice, desk);
        assertEquals("Your vault is busy; try again when it is closed", lastOverlay(alice));
        assertNull(TestServer.screen(alice));
        factor.interact(carol, InteractionHand.MAIN_HAND);
        assertEquals("This Factor is serving another customer", lastOverlay(carol));
        assertNull(TestServer.screen(carol));

        bob.closeContainer();
        // Bob closed without taking the result, so the vault is exactly as before.
        assertEquals(before, VendorVaults.get(server).vault(alice.getUUID()).items().toString());
        // Once Bob has left, Carol and then Alice can open their screens.
        factor.interact(carol, InteractionHand.MAIN_HAND);
        assertInstanceOf(MerchantScreen.class, TestServer.screen(carol));
        carol.closeContainer();
        TestServer.useBlock(alice, desk);
        assertInstanceOf(VaultScreen.class, TestServer.screen(alice));
        alice.closeContainer();

        ServerPlayer dave = TestServer.player(server, "FtDave");
        BlockPos daveDesk = openDesk(dave, new BlockPos(10, 63, 0));
        // Dave's row 0 has only goods and row 1 only a payment, so no row is a full trade and his
        // Factor refuses to open.
        setGhost(dave, 0, TradeRow.Ghost.SELL, Items.BREAD, 1);
        setGhost(dave, 1, TradeRow.Ghost.PAY_A, Items.EMERALD, 1);
        stock(dave, new ItemStack(Items.BREAD, 4));
        ItemStack daveContract = createVendor(dave);
        dave.closeContainer();
        TestServer.useItemOn(dave, daveContract, daveDesk);
        FactorEntity daves = server.overworld().getEntitiesOfClass(FactorEntity.class).stream()
                .filter(f -> f != factor).findFirst().orElseThrow();
        daves.interact(bob, InteractionHand.MAIN_HAND);
        assertEquals("This Factor has nothing to trade", lastOverlay(bob));
        assertNull(TestServer.screen(bob));
    }

    @Test
    void theTillSettlesATradeWhollyOrNotAtAll() {
        server = TestServer.start(world, "FtAlice", "FtBob");
        ServerPlayer alice = TestServer.player(server, "FtAlice");
        ServerPlayer bob = TestServer.player(server, "FtBob");
        BlockPos desk = openDesk(alice, GROUND);
        setRow(alice, 0, Items.EMERALD, 1, Items.DIAMOND, 1);
        // Row 0 also wants a gold nugget as its second payment.
        setGhost(alice, 0, TradeRow.Ghost.PAY_B, Items.GOLD_NUGGET, 1);
        stock(alice, new ItemStack(Items.DIAMOND, 2));
        // Two diamonds plus 48 stacks of stone leave room for only one more stack in the vault,
        // per the comment below.
        for (int i = 0; i < 48; i++) stock(alice, new ItemStack(Items.STONE, 64));
        ItemStack contract = createVendor(alice);
        alice.closeContainer();
        TestServer.useItemOn(alice, contract, desk);
        List<ItemStack> vault = VendorVaults.get(server).vault(alice.getUUID()).items();
        String before = vault.toString();

        // One free slot takes the emerald, but the nugget has nowhere to go: nothing moves.
        onlyFactor().interact(bob, InteractionHand.MAIN_HAND);
        // The row reads out of stock even with two diamonds stocked, matching that the payments
        // cannot both land.
        assertTrue(TestServer.screenText(bob).contains("(out of stock)"));
        pay(bob, new ItemStack(Items.EMERALD));
        pay(bob, new ItemStack(Items.GOLD_NUGGET));
        assertTrue(result(bob).isEmpty());
        // Trying to take the result must move nothing: vault, payments and Bob's diamonds all stay
        // as they were.
        bob.containerMenu.clicked(MerchantMenu.RESULT_SLOT, 0, ClickType.QUICK_MOVE, bob);
        bob.closeContainer();
        assertEquals(before, vault.toString());
        assertEquals(1, count(bob, Items.EMERALD));
        assertEquals(1, count(bob, Items.GOLD_NUGGET));
        assertEquals(0, count(bob, Items.DIAMOND));

        // Alice takes one diamond out; now the sale frees its slot and both payments land.
        TestServer.useBlock(alice, desk);
        // Button 1 picks up half the stack in vault slot 0, the diamonds stocked first: of 2, one
        // is taken and one stays.
        alice.containerMenu.clicked(0, 1, ClickType.PICKUP, alice);
        alice.closeContainer();
        onlyFactor().interact(bob, InteractionHand.MAIN_HAND);
        // The sale takes the last diamond, freeing its slot, so the emerald and the nugget each
        // find room.
        bob.containerMenu.clicked(slotOf(bob, Items.EMERALD), 0, ClickType.QUICK_MOVE, bob);
        bob.containerMenu.clicked(slotOf(bob, Items.GOLD_NUGGET), 0, ClickType.QUICK_MOVE, bob);
        bob.containerMenu.clicked(MerchantMenu.RESULT_SLOT, 0, ClickType.QUICK_MOVE, bob);
        bob.closeContainer();
        assertEquals(1, count(bob, Items.DIAMOND));
        assertEquals(0, count(vault, Items.DIAMOND));
        assertEquals(1, count(vault, Items.EMERALD));
        assertEquals(1, count(vault, Items.GOLD_NUGGET));
        // The stone is untouched: 48 × 64 = 3072.
        assertEquals(48 * 64, count(vault, Items.STONE));
    }

    // --- the owner at her desk -------------------------------------------------

    /** Places the owner's desk on {@code ground} and opens it; returns where the desk stands. */
    private static BlockPos openDesk(ServerPlayer owner, BlockPos ground) {
        BlockPos desk = TestServer.placeDesk(owner, ground);
        TestServer.useBlock(owner, desk);
        return desk;
    }

    /** Sets a row's first payment and goods, as the item picker and the count arrows do. */
    private static void setRow(ServerPlayer owner, int row, Item pay, int payCount, Item goods, int goodsCount) {
        setGhost(owner, row, TradeRow.Ghost.PAY_A, pay, payCount);
        setGhost(owner, row, TradeRow.Ghost.SELL, goods, goodsCount);
    }

    private static void setGhost(ServerPlayer owner, int row, TradeRow.Ghost ghost, Item item, int count) {
        owner.client();
        ClientPlayNetworking.send(new VendorPayloads.SetGhost(row, ghost.ordinal(),
                Optional.of(BuiltInRegistries.ITEM.getKey(item))));
        // A newly set ghost counts 1, so one AdjustCount of count - 1 reaches the wanted count,
        // e.g. 3 sends +2.
        if (count > 1) ClientPlayNetworking.send(new VendorPayloads.AdjustCount(row, ghost.ordinal(), count - 1));
    }

    /** Shift-clicks each stack from the owner's inventory into the open desk's vault. */
    private static void stock(ServerPlayer owner, ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            owner.getInventory().setItem(9, stack);
            owner.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, owner);
        }
    }

    /** Clicks Create Vendor on the open desk screen and takes the contract it hands out. */
    private static ItemStack createVendor(ServerPlayer owner) {
        clickText(owner, "Create Vendor");
        for (int slot = 0; slot < Inventory.SIZE; slot++) {
            if (owner.getInventory().getItem(slot).is(ModItems.VENDOR_CONTRACT)) {
                return owner.getInventory().removeItemNoUpdate(slot);
            }
        }
        throw new AssertionError("no contract was handed out");
    }

    /** Clicks where the open screen draws {@code text}, as the player sees it. */
    private static void clickText(ServerPlayer player, String text) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        TestServer.screen(player).extractRenderState(graphics, 0, 0, 0.0F);
        GuiGraphicsExtractor.DrawnText drawn = graphics.texts().stream()
                .filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
        assertTrue(TestServer.click(player, drawn.x() + 1, drawn.y() + 1, 0), text);
    }

    // --- the buyer at the Factor -----------------------------------------------

    /** Shift-clicks {@code payment} from the buyer's inventory into the payment slots. */
    private static void pay(ServerPlayer buyer, ItemStack payment) {
        buyer.getInventory().setItem(9, payment);
        buyer.containerMenu.clicked(MerchantMenu.INV_START, 0, ClickType.QUICK_MOVE, buyer);
    }

    /** Pays and shift-clicks the result into the inventory. */
    private static void buy(ServerPlayer buyer, ItemStack payment) {
        pay(buyer, payment);
        buyer.containerMenu.clicked(MerchantMenu.RESULT_SLOT, 0, ClickType.QUICK_MOVE, buyer);
    }

    /** The result slot as the buyer's client shows it. */
    private static ItemStack result(ServerPlayer buyer) {
        // Read from the client's menu, so the check sees what the server sent back.
        return buyer.client().player.containerMenu.getSlot(MerchantMenu.RESULT_SLOT).getItem();
    }

    private static List<MerchantOffer> clientOffers(ServerPlayer buyer) {
        return ((MerchantMenu) buyer.client().player.containerMenu).getOffers();
    }

    /** The merchant-menu slot holding {@code item} in the buyer's inventory. */
    private static int slotOf(ServerPlayer buyer, Item item) {
        // Searches only the menu's inventory range, returning the menu slot number ready for
        // clicked.
        for (int i = MerchantMenu.INV_START; i < MerchantMenu.INV_END; i++) {
            if (buyer.containerMenu.getSlot(i).getItem().is(item)) return i;
        }
        throw new AssertionError("no " + item);
    }

    private FactorEntity onlyFactor() {
        // Also asserts there is exactly one Factor in the overworld.
        List<FactorEntity> factors = server.overworld().getEntitiesOfClass(FactorEntity.class);
        assertEquals(1, factors.size());
        return factors.getFirst();
    }

    private static String lastOverlay(ServerPlayer player) {
        // Only the latest overlay is checked; with no message at all, getLast throws.
        return TestServer.read(player.overlayMessages()).getLast();
    }

    private static int count(ServerPlayer player, Item item) {
        return count(IntStream.range(0, Inventory.SIZE).mapToObj(player.getInventory()::getItem).toList(), item);
    }

    private static int count(List<ItemStack> stacks, Item item) {
        // Sums counts over every matching stack, so split stacks add up and an absent item gives
        // 0.
        return stacks.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
