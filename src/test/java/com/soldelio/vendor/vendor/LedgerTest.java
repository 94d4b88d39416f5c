/*
 * Runs whole scenarios on a test server started in a fresh temporary world. Each test places a
 * desk and has players issue contracts through it by sending the same payloads the client sends.
 * It places Factors by using a contract item on a block. It then damages Factors, advances ticks
 * or runs the age command at the console. It checks the owner's system messages, the text and
 * slots of the vault screen the desk opens on the client side, and the Factor entities in the
 * overworld. The restart test stops the server and starts a second one on the same world
 * directory.
 */
package com.soldelio.vendor.vendor;

import com.soldelio.vendor.TestServer;
import com.soldelio.vendor.entity.FactorEntity;
import com.soldelio.vendor.menu.VaultMenu;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModEntities;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.vault.TradeRow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ledger as its players meet it: a Factor killed by a player or by lava comes back as a
 * contract for its unspent days, one whose time runs out leaves, and {@code /jrhvendor age}
 * moves placed Factors' time on.
 */
class LedgerTest {
    /**
     * Factors are placed on blocks at y 63, and placeHeldContract finds each one standing at
     * on.above(), so the messages report them at y 64, e.g. (0, 63, 3) gives "0,64,3".
     */
    private static final BlockPos DESK_ON = new BlockPos(5, 63, 5);
    /**
     * Day length in ticks; the expiry tests tick whole or half days of it, shifted by a few dozen
     * ticks on either side of the expected moment.
     */
    private static final long DAY = VendorClock.TICKS_PER_DAY;

    /**
     * Each test gets its own directory, so saved state never leaks between tests; the restart test
     * relies on its second server reading the same directory the first one wrote.
     */
    @TempDir
    Path world;

    /** Bob's attack refunds the unspent days once, as a message, a notice and a contract she can place again. */
    @Test
    void killedFactorReturnsItsUnspentDays() {
        MinecraftServer server = TestServer.start(world, "LedKAlice", "LedKBob");
        ServerPlayer alice = TestServer.player(server, "LedKAlice");
        BlockPos desk = TestServer.placeDesk(alice, DESK_ON);
        FactorEntity factor = placeFactor(alice, desk, new BlockPos(0, 63, 3));
        ServerLevel level = server.overworld();
        // A fresh contract expires after 7 days, so after these 20 ticks just under 7 days are
        // unspent and the refund below is 6: partial days are not returned.
        TestServer.tick(server, 20);

        // The mob is created but never added to the level; it only serves as the damage source's
        // attacker.
        FactorEntity mob = ModEntities.FACTOR.create(level, EntitySpawnReason.MOB_SUMMONED);
        assertFalse(factor.hurtServer(level, damage(server, DamageTypes.MOB_ATTACK, mob), 1000.0F));
        assertTrue(factor.isAlive(), "a mob's attack does her no harm");

        // 1000 damage from a player attack is enough to remove her, unlike the mob attack above.
        factor.hurtServer(level, damage(server, DamageTypes.PLAYER_ATTACK, TestServer.player(server, "LedKBob")), 1000.0F);
        assertTrue(factor.isRemoved());
        assertEquals(List.of("Your Factor at overworld 0,64,3 was killed by LedKBob; "
                + "a contract for 6 days is back in your vault"), TestServer.read(alice.systemMessages()));

        TestServer.useBlock(alice, desk);
        assertTrue(screenText(alice).contains("Factor at overworld 0,64,3 killed by LedKBob; 6 days returned"));
        // Menu slot 50 lies in the vault's 54 slots, which countContracts scans as slots 0 to 53.
        ItemStack returned = clientVault(alice).getSlot(50).getItem();
        assertEquals(6, returned.get(ModComponents.CONTRACT_MARK).days(), "the contract sits in the first reserved slot");
        // Shift-moving the contract out of slot 50 puts it in Alice's inventory, where
        // placeHeldContract looks for it later.
        alice.containerMenu.quickMoveStack(alice, 50);
        alice.closeContainer();
        TestServer.useBlock(alice, desk);
        assertFalse(screenText(alice).contains("killed"), "the notice is shown once");
        alice.closeContainer();

        // Places the 6-day contract just returned.
        FactorEntity again = placeHeldContract(alice, new BlockPos(0, 63, -3));
        TestServer.tick(server, 20);
        // A null attacker is accepted for lava. Again 20 ticks have passed since placing, so 6
        // days less 20 ticks rounds down to the 5 days in the message.
        again.hurtServer(level, damage(server, DamageTypes.LAVA, null), 1000.0F);
        assertEquals("Your Factor at overworld 0,64,-3 was killed by lava; a contract for 5 days is back in your vault",
                TestServer.read(alice.systemMessages()).getLast());
    }

    /** With every vault slot taken the contract waits, and arrives at the first desk open with room for it. */
    @Test
    void returnedContractWaitsForRoom() {
        MinecraftServer server = TestServer.start(world, "LedPAlice");
        ServerPlayer alice = TestServer.player(server, "LedPAlice");
        BlockPos desk = TestServer.placeDesk(alice, DESK_ON);
        DamageSource lava = damage(server, DamageTypes.LAVA, null);
        ServerLevel level = server.overworld();

        // Four returned contracts fill the reserved band; two are voided to stay under the limit of three.
        for (int i = 0; i < 4; i++) {
            // These Factors are killed without any ticks first, unlike last below, which runs 20
            // ticks and so returns 6 days; the counts at the end look only for 6-day contracts.
            placeFactor(alice, desk, new BlockPos(i, 63, 3)).hurtServer(level, lava, 1000.0F);
            if (i < 2) {
                TestServer.useBlock(alice, desk);
                // Voids whatever the client's status offers as voidable; get() throws if nothing
                // is offered, which would fail the test.
                ClientPlayNetworking.send(new VendorPayloads.VoidCommitment(clientVault(alice).status().voidable().get()));
                alice.closeContainer();
            }
        }
        FactorEntity last = placeFactor(alice, desk, new BlockPos(0, 63, -3));
        TestServer.useBlock(alice, desk);
        // Refills inventory slot 0 with stone and shift-moves menu slot 81 each time; with 54
        // vault slots and 27 main inventory slots before the hotbar, slot 81 is taken to be hotbar
        // slot 0. Fifty rounds are meant to fill every free vault slot.
        for (int i = 0; i < 50; i++) {
            alice.getInventory().setItem(0, new ItemStack(Items.STONE, 64));
            alice.containerMenu.quickMoveStack(alice, 81);
        }
        alice.closeContainer();

        TestServer.tick(server, 20);
        last.hurtServer(level, lava, 1000.0F);
        TestServer.useBlock(alice, desk);
        // Opening the desk with a full vault must not place the refund anywhere; it stays pending.
        assertEquals(0, countContracts(clientVault(alice), 6), "no slot is free, so nothing arrives");
        // Moving the stone out of slot 7 frees exactly one slot; the refund is delivered only at
        // the next opening, into that slot.
        alice.containerMenu.quickMoveStack(alice, 7);
        alice.closeContainer();
        TestServer.useBlock(alice, desk);
        assertEquals(6, clientVault(alice).getSlot(7).getItem().get(ModComponents.CONTRACT_MARK).days());
        alice.closeContainer();
        // A third opening finds still just one 6-day contract, so the pending refund was cleared
        // on delivery.
        TestServer.useBlock(alice, desk);
        assertEquals(1, countContracts(clientVault(alice), 6), "delivered once");
        alice.closeContainer();
    }

    /** Time passing in the tick loop ends a placed Factor at its expiry, not before. */
    @Test
    void factorLeavesWhenItsTimeRunsOut() {
        MinecraftServer server = TestServer.start(world, "LedEAlice");
        ServerPlayer alice = TestServer.player(server, "LedEAlice");
        BlockPos desk = TestServer.placeDesk(alice, DESK_ON);
        FactorEntity factor = placeFactor(alice, desk, new BlockPos(0, 63, 3));

        // 40 ticks before 7 days the Factor is still there and nothing is sent. The next 60 ticks
        // end 20 ticks after 7 days, by which point it must be gone, so expiry falls inside that
        // window.
        TestServer.tick(server, (int) (7 * DAY) - 40);
        assertTrue(factors(server).contains(factor));
        assertTrue(alice.systemMessages().isEmpty());
        TestServer.tick(server, 60);
        assertTrue(factors(server).isEmpty());
        assertEquals(List.of("Your Factor at overworld 0,64,3 has expired and left"), TestServer.read(alice.systemMessages()));
        TestServer.useBlock(alice, desk);
        assertTrue(screenText(alice).contains("Factor at overworld 0,64,3 expired"));
        alice.closeContainer();
    }

    /** At the console the command ages Alice's placed Factors only, settles them at once and says what it did. */
    @Test
    void ageExpiresPlacedFactorsAtOnce() {
        MinecraftServer server = TestServer.start(world, "LedAAlice", "LedABob");
        ServerPlayer alice = TestServer.player(server, "LedAAlice");
        ServerPlayer bob = TestServer.player(server, "LedABob");
        BlockPos desk = TestServer.placeDesk(alice, DESK_ON);
        FactorEntity hers = placeFactor(alice, desk, new BlockPos(0, 63, 3));
        // Bob issues his contract at Alice's desk; the command below must still leave his Factor
        // alone.
        FactorEntity his = placeFactor(bob, desk, new BlockPos(2, 63, 3));
        // Leaves an unplaced contract in Alice's inventory; it is the one contract she holds in
        // the command's report, and it is not aged.
        createContract(alice, desk);

        assertEquals("Aged 1 placed vendor(s) of LedAAlice by 7 days; LedAAlice now holds 1 contract(s)",
                console(server, "jrhvendor age LedAAlice 7"));
        assertEquals(List.of(his), factors(server));
        assertTrue(hers.isRemoved());
        assertEquals(List.of("Your Factor at overworld 0,64,3 has expired and left"), TestServer.read(alice.systemMessages()));
        FactorEntity placed = placeHeldContract(alice, new BlockPos(0, 63, -3));
        // 40 ticks after placing, the Factor from the unplaced contract is alive, so aging did not
        // shorten that contract.
        TestServer.tick(server, 40);
        assertTrue(placed.isAlive(), "her unplaced contract still places a Factor");
    }

    /** A Factor aged before a stop expires on the saved clock after the start. */
    @Test
    void agedCommitmentExpiresAfterRestart() {
        MinecraftServer first = TestServer.start(world, "LedRAlice");
        ServerPlayer alice = TestServer.player(first, "LedRAlice");
        placeFactor(alice, TestServer.placeDesk(alice, DESK_ON), new BlockPos(0, 63, 3));
        // Half a day passes, then 6 days are added, leaving half a day of the 7: 0.5 + 6 + 0.5 =
        // 7.
        TestServer.tick(first, (int) (DAY / 2));
        console(first, "jrhvendor age LedRAlice 6");
        first.stopServer();

        // The second start uses the same world directory, so the Factor and its aged expiry come
        // back from the save.
        MinecraftServer second = TestServer.start(world, "LedRAlice");
        assertEquals(1, factors(second).size());
        // 20 ticks short of the remaining half day the Factor is still there; 40 more ticks take
        // it 20 ticks past expiry, when it must be gone.
        TestServer.tick(second, (int) (DAY / 2) - 20);
        assertEquals(1, factors(second).size());
        TestServer.tick(second, 40);
        assertTrue(factors(second).isEmpty());
        assertEquals(List.of("Your Factor at overworld 0,64,3 has expired and left"),
                TestServer.read(TestServer.player(second, "LedRAlice").systemMessages()));
    }

    /** The command refuses a player who is not an operator, an unknown player and days out of range. */
    @Test
    void ageRefusals() {
        MinecraftServer server = TestServer.start(world, "LedCAlice", "LedCBob");
        ServerPlayer alice = TestServer.player(server, "LedCAlice");
        ServerPlayer bob = TestServer.player(server, "LedCBob");
        FactorEntity factor = placeFactor(alice, TestServer.placeDesk(alice, DESK_ON), new BlockPos(0, 63, 3));

        // A non-operator's command returns 0 and runs nothing.
        assertEquals(0, server.getCommands().performPrefixedCommand(bob.createCommandSourceStack(),
                "/jrhvendor age LedCAlice 7"));
        assertFalse(bob.systemMessages().isEmpty(), "Bob is told the command failed");
        assertEquals("No player was found", console(server, "jrhvendor age LedCNobody 7"));
        // The texts are those IntegerArgumentType.parse builds for a value below its minimum or
        // above its maximum, which puts the accepted days at 1 to 3650.
        assertTrue(console(server, "jrhvendor age LedCAlice 0").contains("must not be less than 1"));
        assertTrue(console(server, "jrhvendor age LedCAlice 3651").contains("must not be more than 3650"));
        // After ticking, the Factor is alive and Alice has no message, so none of the refused
        // commands changed anything.
        TestServer.tick(server, 40);
        assertTrue(factor.isAlive());
        assertTrue(alice.systemMessages().isEmpty());

        // Level 2 makes Bob's command source pass the check, and the same command now removes the
        // Factor.
        bob.setPermissionLevel(2);
        server.getCommands().performPrefixedCommand(bob.createCommandSourceStack(), "/jrhvendor age LedCAlice 7");
        assertTrue(factor.isRemoved(), "an operator may");
    }

    // ----------------------------------------------------------------------------------- helpers

    /** Sets a trade row and issues a contract through the desk, as the player's client does. */
    private static void createContract(ServerPlayer player, BlockPos desk) {
        // The payloads below act on the desk menu this opens, so they must be sent before
        // closeContainer.
        TestServer.useBlock(player, desk);
        player.client();
        // Sets row 0 to sell stone before CreateVendor issues the contract into the player's
        // inventory.
        ClientPlayNetworking.send(new VendorPayloads.SetGhost(0, TradeRow.Ghost.SELL.ordinal(),
                Optional.of(Identifier.withDefaultNamespace("stone"))));
        ClientPlayNetworking.send(new VendorPayloads.CreateVendor());
        player.closeContainer();
    }

    private static FactorEntity placeFactor(ServerPlayer player, BlockPos desk, BlockPos on) {
        createContract(player, desk);
        return placeHeldContract(player, on);
    }

    /** Takes the first contract from the inventory into the hand and uses it on {@code on}. */
    private static FactorEntity placeHeldContract(ServerPlayer player, BlockPos on) {
        Inventory inventory = player.getInventory();
        int slot = 0;
        while (!inventory.getItem(slot).is(ModItems.VENDOR_CONTRACT)) slot++;
        TestServer.useItemOn(player, inventory.removeItemNoUpdate(slot), on);
        // The Factor is found by standing position, the block above on; orElseThrow fails the test
        // if none appeared there, and with two at that spot the first is taken.
        return factors(player.level().getServer()).stream()
                .filter(f -> f.blockPosition().equals(on.above())).findFirst().orElseThrow();
    }

    private static List<FactorEntity> factors(MinecraftServer server) {
        // Only the overworld is searched; every Factor in these tests is placed there.
        return server.overworld().getEntitiesOfClass(FactorEntity.class);
    }

    private static DamageSource damage(MinecraftServer server, ResourceKey<DamageType> type, Entity attacker) {
        return new DamageSource(server.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type), attacker);
    }

    private static VaultMenu clientVault(ServerPlayer player) {
        // The cast holds only while the vault screen the desk opened is still the client player's
        // open menu.
        return (VaultMenu) player.client().player.containerMenu;
    }

    private static String screenText(ServerPlayer player) {
        // Newlines become spaces so that contains can match text split over lines on the screen.
        return TestServer.screenText(player).replace('\n', ' ');
    }

    private static int countContracts(VaultMenu menu, int days) {
        int n = 0;
        for (int i = 0; i < 54; i++) {
            ContractMark mark = menu.getSlot(i).getItem().get(ModComponents.CONTRACT_MARK);
            // A stack without the contract component gives null here, so empty slots and stone are
            // skipped.
            if (mark != null && mark.days() == days) n++;
        }
        return n;
    }

    /** Runs {@code line} at the console and returns what it printed. */
    private static String console(MinecraftServer server, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures whatever reaches System.out while the command runs; the finally block restores
        // the real stream even if the command throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8).trim();
    }
}
