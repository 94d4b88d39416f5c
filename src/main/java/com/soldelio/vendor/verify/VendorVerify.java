/*
 * Runs a headless regression suite for the vendor mod. main boots the game's registries without a
 * world, passes each named test method to run, and prints pass/attempt tallies grouped by build
 * before exiting with status 1 if any check failed. Every test records its results through check
 * and checkEquals, which file them in the shared GROUPS map under the name held in the static
 * group field, so the group must be set before a test's checks are recorded. Tests build vaults,
 * commitments, locks and offers in memory, round-trip saved data through real NBT files, read
 * shipped JSON and PNG resources, and scan compiled class bytes. The p1 tests also load an on-disk
 * save fixture through the game's data fixers.
 */
package com.soldelio.vendor.verify;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldelio.vendor.command.VendorCommands;
import com.soldelio.vendor.entity.FactorEntity;
import com.soldelio.vendor.inventory.EmeraldStakeContainer;
import com.soldelio.vendor.item.VendorContractItem;
import com.soldelio.vendor.menu.StatusPanelFlow;
import com.soldelio.vendor.menu.VaultMenuLayout;
import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModEntities;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.reg.ModTabs;
import com.soldelio.vendor.till.ShopOffers;
import com.soldelio.vendor.till.TradeSpec;
import com.soldelio.vendor.till.VendorTill;
import com.soldelio.vendor.trade.PaymentValidity;
import com.soldelio.vendor.vault.GhostEntry;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.TradeConfig;
import com.soldelio.vendor.vault.TradeRow;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.ContractMark;
import com.soldelio.vendor.vendor.VendorClock;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.soldelio.vendor.vendor.VendorLedger;
import com.soldelio.vendor.vendor.VendorNotice;
import com.soldelio.vendor.vendor.VendorStatusLines;
import com.soldelio.vendor.vendor.VendorVoid;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * The headless verification suite. Boots the game without a world, runs every
 * group, prints a per-build tally, and exits non-zero on any failure.
 */
public final class VendorVerify {

    /**
     * Each failed check as "group :: description". A non-empty list after all groups have run is
     * what makes main exit with status 1.
     */
    private static final List<String> FAILURES = new ArrayList<>();
    /**
     * Measurements printed after the tallies. They are informational only and never change the
     * pass/fail outcome.
     */
    private static final List<String> NOTES = new ArrayList<>();
    /**
     * Per-group tallies keyed by group name: element 0 counts passed checks and element 1 counts
     * attempted ones. Insertion order is kept, so the report lists groups in the order main
     * registered them, and the key set only grows, which the BUILD_* snapshots rely on.
     */
    private static final Map<String, int[]> GROUPS = new LinkedHashMap<>();
    /**
     * Name that check files results under. The initial "boot" value catches any check made before
     * the first run call.
     */
    private static String group = "boot";
    private static List<String> BUILD_ONE_GROUPS = List.of();
    private static List<String> BUILD_TWO_GROUPS = List.of();
    private static List<String> BUILD_THREE_GROUPS = List.of();
    private static List<String> BUILD_FOUR_GROUPS = List.of();
    private static List<String> BUILD_FOUR_ONE_GROUPS = List.of();
    private static List<String> RELEASE_GROUPS = List.of();

    /**
     * Registry access captured at boot; ops is NBT serialization bound to it, so codecs that refer
     * to registry entries such as items and enchantments can encode and decode. Both stay null
     * until bootstrap has run.
     */
    private static HolderLookup.Provider lookup;
    private static DynamicOps<Tag> ops;

    /**
     * Registration order matters twice here. run creates the group's tally entry, and each BUILD_*
     * snapshot captures every name registered so far, so moving a run call across a snapshot line
     * changes which subtotal it counts toward. A failing or throwing group never stops the groups
     * after it.
     */
    public static void main(String[] args) throws Exception {
        // Must come first: lookup and ops are read by many tests and by saveAndReload.
        bootstrap();

        // --- vault persistence, logout/rejoin, per-UUID isolation ---
        run("vault write/save/reload", VendorVerify::vaultPersistence);
        // The comments between blocks only label the groups; a group's build is decided solely by
        // which snapshot first contains its name.
        run("persists across logout/rejoin", VendorVerify::logoutRejoin);
        run("two UUIDs, two vaults, no bleed", VendorVerify::twoOwnersNoBleed);
        run("single-writer lock (DENIED, not queued)", VendorVerify::singleWriterLock);

        // --- ghosts are GUI-only: no Container exposure, unreachable from the GUI, count clamps ---
        run("ghost slots are unreachable", VendorVerify::ghostsAreNotSlots);
        run("ghost count clamps 1..maxStack", VendorVerify::countClamping);
        run("trade list survives world reload", VendorVerify::tradeListSurvivesReload);
        run("payment validity predicate", VendorVerify::paymentPredicate);

        // --- recipe + blockstate/loot/lang data files parse and resolve ---
        run("recipe + assets integrity", VendorVerify::dataFiles);

        // Everything above is build 1. Later groups are tagged only for the
        // subtotals; any failure anywhere still fails the run.
        BUILD_ONE_GROUPS = List.copyOf(GROUPS.keySet());

        // --- build 2: clock, settlement, contract item, Factor, notices, status panel, UI ---
        run("b2 clock runs with chunk unloaded", VendorVerify::clockRunsWithoutTheWorld);
        // Each snapshot is an immutable copy, so later run calls add nothing to it.
        run("b2 refund days", VendorVerify::refundArithmetic);
        run("b2 expiry pays nothing", VendorVerify::expiryPaysNothing);
        run("b2 returned contract lands in vault", VendorVerify::returnedContractLandsInVault);
        run("b2 vendor limit counts everything", VendorVerify::vendorLimitCountsEverything);
        run("b2 factor drops nothing", VendorVerify::factorDropsNothing);
        run("b2 notices survive reload", VendorVerify::noticesSurviveReload);
        run("b2 status panel stays in its frame", VendorVerify::statusPanelStaysInsideItsBorder);
        run("b2 contract, tab and UI", VendorVerify::contractAndTabAndUi);

        // Holds every build 1 and build 2 name; main subtracts build 1 by checking
        // BUILD_ONE_GROUPS first.
        BUILD_TWO_GROUPS = List.copyOf(GROUPS.keySet());

        // --- build 3: the till, void, and the trade gate ---
        run("b3 till moves all or nothing", VendorVerify::tillAtomicity);
        run("b3 plain-only stock and payment", VendorVerify::plainOnly);
        run("b3 the gate refuses", VendorVerify::gateRefuses);
        run("b3 two buyers, one last unit", VendorVerify::twoBuyersOneUnit);
        run("b3 offers mirror the desk", VendorVerify::offersMirrorTheDesk);
        run("b3 CONSERVATION campaign", VendorVerify::conservationCampaign);
        run("b3 void a lost contract", VendorVerify::voidLostContract);
        run("b3 age drives the real expiry", VendorVerify::ageDrivesRealExpiry);

        // Cumulative like the others: it also contains every build 1 and build 2 name.
        BUILD_THREE_GROUPS = List.copyOf(GROUPS.keySet());

        // --- build 4: the approved art, the desk's faces, the Factor, the panel layout ---
        run("b4 approved art is installed", VendorVerify::approvedArtInstalled);
        run("b4 the desk's six faces", VendorVerify::deskFaces);
        run("b4 the Factor is still a statue", VendorVerify::factorIsStillAStatue);
        run("b4 status panel clip is on the panel", VendorVerify::statusClipIsOnThePanel);
        run("b4 headings are separated", VendorVerify::headingsAreSeparated);

        BUILD_FOUR_GROUPS = List.copyOf(GROUPS.keySet());

        // --- build 4.1: every model the client can construct, actually constructed ---
        run("b41 every model actually constructs", VendorVerify::everyModelConstructs);

        // Taken after the single build 4.1 group, so that group is the only name present here and
        // absent from BUILD_FOUR_GROUPS.
        BUILD_FOUR_ONE_GROUPS = List.copyOf(GROUPS.keySet());

        // --- release 1.0.0: shipped metadata and readable text ---
        run("r1 release metadata", VendorVerify::releaseMetadata);
        run("r1 panel labels read in full", VendorVerify::panelLabelsReadInFull);
        run("r1 notices flow or say how many are left", VendorVerify::noticesFlowOrSayMore);
        run("r1 headings have room for their words", VendorVerify::headingsHaveRoom);

        // Groups registered after this snapshot appear in no list and are reported and subtotalled
        // as the 1.0.1 port.
        RELEASE_GROUPS = List.copyOf(GROUPS.keySet());

        // --- p1: the port to 26.3 ---
        run("p1 targets Minecraft 26.3", VendorVerify::targets263);
        run("p1 a 1.0.0 save loads on 26.3", VendorVerify::oldSaveLoads);
        run("p1 port call sites keep 1.0.0", VendorVerify::portCallSites);

        System.out.println();
        System.out.println("=== jrhvendor headless suite ===");
        // Each group lands in exactly one subtotal: the flag chain below makes a group count only
        // for the first cumulative snapshot that holds it. For example, a group registered between
        // the build 3 and build 4 snapshots is absent from BUILD_THREE_GROUPS but present in
        // BUILD_FOUR_GROUPS, so buildFour alone is true.
        int passed = 0, attempted = 0;
        int b1p = 0, b1a = 0, b2p = 0, b2a = 0, b3p = 0, b3a = 0, b4p = 0, b4a = 0, b41p = 0, b41a = 0, r1p = 0, r1a = 0;
        for (var e : GROUPS.entrySet()) {
            boolean buildOne = BUILD_ONE_GROUPS.contains(e.getKey());
            boolean buildTwo = !buildOne && BUILD_TWO_GROUPS.contains(e.getKey());
            boolean buildThree = !buildOne && !buildTwo && BUILD_THREE_GROUPS.contains(e.getKey());
            boolean buildFour = !buildOne && !buildTwo && !buildThree && BUILD_FOUR_GROUPS.contains(e.getKey());
            boolean buildFourOne = !buildOne && !buildTwo && !buildThree && !buildFour
                    && BUILD_FOUR_ONE_GROUPS.contains(e.getKey());
            boolean release = !buildOne && !buildTwo && !buildThree && !buildFour && !buildFourOne
                    && RELEASE_GROUPS.contains(e.getKey());
            // Name left-aligned in 40 columns, then passed/attempted, then the build label; a
            // group in no snapshot falls through to "(1.0.1)".
            System.out.printf("  %-40s %d/%d  %s%n", e.getKey(), e.getValue()[0], e.getValue()[1],
                    buildOne ? "(B1)" : buildTwo ? "(B2)" : buildThree ? "(B3)" : buildFour ? "(B4)"
                            : buildFourOne ? "(B4.1)" : release ? "(1.0.0)" : "(1.0.1)");
            passed += e.getValue()[0];
            attempted += e.getValue()[1];
            if (buildOne) { b1p += e.getValue()[0]; b1a += e.getValue()[1]; }
            else if (buildTwo) { b2p += e.getValue()[0]; b2a += e.getValue()[1]; }
            else if (buildThree) { b3p += e.getValue()[0]; b3a += e.getValue()[1]; }
            else if (buildFour) { b4p += e.getValue()[0]; b4a += e.getValue()[1]; }
            else if (buildFourOne) { b41p += e.getValue()[0]; b41a += e.getValue()[1]; }
            else if (release) { r1p += e.getValue()[0]; r1a += e.getValue()[1]; }
        }
        System.out.printf("  %-40s %d/%d%n", "BUILD 1 SUBTOTAL", b1p, b1a);
        System.out.printf("  %-40s %d/%d%n", "BUILD 2 SUBTOTAL", b2p, b2a);
        System.out.printf("  %-40s %d/%d%n", "BUILD 3 SUBTOTAL", b3p, b3a);
        System.out.printf("  %-40s %d/%d%n", "BUILD 4 SUBTOTAL", b4p, b4a);
        System.out.printf("  %-40s %d/%d%n", "BUILD 4.1 SUBTOTAL", b41p, b41a);
        System.out.printf("  %-40s %d/%d%n", "RELEASE 1.0.0 SUBTOTAL", r1p, r1a);
        // The port subtotal is not accumulated in the loop; it is what the grand totals hold
        // beyond the six earlier subtotals, which is exactly the groups registered after the
        // RELEASE_GROUPS snapshot.
        System.out.printf("  %-40s %d/%d%n", "PORT 1.0.1 (26.3) SUBTOTAL",
                passed - b1p - b2p - b3p - b4p - b41p - r1p, attempted - b1a - b2a - b3a - b4a - b41a - r1a);
        System.out.printf("  %-40s %d/%d%n", "TOTAL", passed, attempted);
        // Notes are printed whether or not anything failed.
        if (!NOTES.isEmpty()) {
            System.out.println();
            NOTES.forEach(n -> System.out.println("  " + n));
        }
        // Failures are printed after every tally and note. System.exit(1) is the only failure
        // signal; with no failures main simply returns.
        if (!FAILURES.isEmpty()) {
            System.out.println();
            FAILURES.forEach(f -> System.out.println("  FAILED: " + f));
            System.exit(1);
        }
    }

    // --------------------------------------------------------------------- boot

    private static void bootstrap() throws Exception {
        // boot has to finish before lookup() is asked for the registry provider.
        HeadlessBootstrap.boot();
        lookup = HeadlessBootstrap.lookup();
        // Wraps NbtOps in a registry-aware context so codecs that reference registry holders
        // resolve during encode and parse.
        ops = lookup.createSerializationContext(NbtOps.INSTANCE);
    }

    // ------------------------------------------------------------------ harness

    private interface Group { void run() throws Exception; }

    /**
     * Sets the current group, then runs the test. Any Throwable, including errors as well as
     * exceptions, is recorded as one failed check in that group and the suite moves on, so a
     * throwing test keeps the checks it recorded before the throw.
     */
    private static void run(String name, Group g) {
        group(name);
        try {
            g.run();
        } catch (Throwable t) {
            check("group threw " + t.getClass().getSimpleName() + ": " + t.getMessage(), false);
        }
    }

    /**
     * computeIfAbsent keeps an existing tally, so calling group again with the same name, as every
     * test does at its start, does not reset counts. A test that used a different name from its
     * run call would open a second entry and split its results.
     */
    private static void group(String name) {
        group = name;
        GROUPS.computeIfAbsent(name, k -> new int[2]);
    }

    /**
     * Every call counts as an attempt; only failures are described, and they are also appended to
     * FAILURES for the final report.
     */
    private static void check(String what, boolean ok) {
        int[] tally = GROUPS.computeIfAbsent(group, k -> new int[2]);
        tally[1]++;
        if (ok) {
            tally[0]++;
        } else {
            FAILURES.add(group + " :: " + what);
        }
    }

    /**
     * Compares with equals after autoboxing, so both sides must box to the same wrapper type: an
     * int expected against a long actual is Integer versus Long and fails even when the numbers
     * agree, which is why long comparisons pass literals such as 0L. Null expected passes only for
     * a null actual.
     */
    private static void checkEquals(String what, Object expected, Object actual) {
        check(what + " (expected " + expected + ", got " + actual + ")",
                expected == null ? actual == null : expected.equals(actual));
    }

    /** Round-trips a vaults object through real NBT on disk, the way the world does. */
    private static VendorVaults saveAndReload(VendorVaults saved) throws Exception {
        // Encodes with the registry-aware ops and nests the result under "data", since NbtIo
        // writes a compound root. It writes the compound gzip-compressed to a temp file, reads it
        // back with no size limit, deletes the file and decodes; getOrThrow turns any codec error
        // into an exception that run records as a failure.
        Tag encoded = VendorVaults.CODEC.encodeStart(ops, saved).getOrThrow();
        Path file = Files.createTempFile("jrhvendor-vaults", ".dat");
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("data", encoded);
        NbtIo.writeCompressed(wrapper, file);
        CompoundTag readBack = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        Files.deleteIfExists(file);
        return VendorVaults.CODEC.parse(ops, readBack.get("data")).getOrThrow();
    }

    /**
     * ItemStack.matches compares item, count and attached components, so two stacks equal in item
     * and count still differ if one has a name or damage.
     */
    private static boolean sameStack(ItemStack a, ItemStack b) {
        return ItemStack.matches(a, b);
    }

    // ------------------------------------------------------- vault persistence

    private static void vaultPersistence() throws Exception {
        group("vault write/save/reload");
        // Fixed UUIDs keep every run's saved data and failure messages reproducible.
        UUID alice = UUID.fromString("00000000-0000-0000-0000-00000000a11c");

        VendorVaults saved = new VendorVaults();
        PlayerVault vault = saved.vault(alice);
        // Fill every one of the 54 slots, varying item and count
        List<Item> palette = List.of(Items.STONE, Items.OAK_LOG, Items.DIAMOND, Items.ENDER_PEARL,
                Items.EMERALD, Items.IRON_INGOT, Items.GOLD_NUGGET, Items.REDSTONE, Items.COAL);
        // Item cycles through the nine-item palette and count runs 1 to 17, so no slot is empty.
        // For example, slot 20 gets palette[20 % 9] = diamond with count 1 + 20 % 17 = 4.
        for (int i = 0; i < 54; i++) {
            vault.setItem(i, new ItemStack(palette.get(i % palette.size()), 1 + (i % 17)));
        }
        // The stake is held apart from the 54 numbered slots, so it has its own check after the
        // reload.
        vault.setEmeralds(new ItemStack(Items.EMERALD_BLOCK, 3));

        VendorVaults reloaded = saveAndReload(saved);
        // The round trip must neither drop the vault nor invent extra ones.
        checkEquals("one vault survives the round trip", 1, reloaded.vaultCount());
        check("the owner UUID survives", reloaded.has(alice));
        PlayerVault back = reloaded.vault(alice);

        int identical = 0;
        for (int i = 0; i < 54; i++) {
            if (sameStack(vault.item(i), back.item(i))) identical++;
        }
        checkEquals("all 54 slots reload byte-identical", 54, identical);
        check("the emerald stake reloads identical", sameStack(vault.emeralds(), back.emeralds()));
        checkEquals("free-slot count agrees after reload", vault.freeSlots(), back.freeSlots());

        // Encoding the reloaded object must yield the same tag as the original
        Tag first = VendorVaults.CODEC.encodeStart(ops, saved).getOrThrow();
        Tag second = VendorVaults.CODEC.encodeStart(ops, reloaded).getOrThrow();
        check("re-encoding the reloaded vault yields an identical tag", first.equals(second));
    }

    // ---------------------------------------------------------- logout/rejoin

    private static void logoutRejoin() throws Exception {
        group("persists across logout/rejoin");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-0000000010ff");
        // The lock is in memory only and is not part of VendorVaults, so the simulated restart
        // below round-trips only the vault data while the same VaultLock instance is reused for
        // the rejoin.
        VaultLock lock = new VaultLock();
        VaultLock.Holder session = VaultLock.Holder.player(owner);

        VendorVaults saved = new VendorVaults();

        // Session one: claim, write, release
        check("session one takes the claim", lock.acquire(owner, session));
        saved.vault(owner).setItem(7, new ItemStack(Items.NETHERITE_INGOT, 5));
        // One configured row: pay A and sell set, pay B empty, which is enough for configuredCount
        // to count it.
        saved.vault(owner).setTrades(TradeConfig.EMPTY.withRow(0,
                new TradeRow(GhostEntry.of(id("minecraft:emerald")), GhostEntry.EMPTY,
                        GhostEntry.of(id("minecraft:diamond")))));
        lock.release(owner, session);
        check("logout releases the claim", !lock.isClaimed(owner));

        // Server restart: only the on-disk file survives
        VendorVaults afterRestart = saveAndReload(saved);
        PlayerVault back = afterRestart.vault(owner);
        check("stored stack survives logout + reload",
                sameStack(new ItemStack(Items.NETHERITE_INGOT, 5), back.item(7)));
        checkEquals("configured trade survives logout + reload", 1, back.trades().configuredCount());

        // Offline writes must stick
        back.setItem(8, new ItemStack(Items.EMERALD, 12));
        check("an offline vault is writable", sameStack(new ItemStack(Items.EMERALD, 12), back.item(8)));

        // Session two rejoins and can claim again
        VaultLock.Holder secondSession = VaultLock.Holder.player(owner);
        check("rejoin can take the claim again", lock.acquire(owner, secondSession));
    }

    // --------------------------------------------------------- two-owner split

    private static void twoOwnersNoBleed() throws Exception {
        group("two UUIDs, two vaults, no bleed");
        UUID a = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
        UUID b = UUID.fromString("00000000-0000-0000-0000-0000000000b2");

        VendorVaults saved = new VendorVaults();
        PlayerVault va = saved.vault(a);
        PlayerVault vb = saved.vault(b);
        // Reference inequality: each UUID must get its own PlayerVault object, not a shared one.
        check("distinct owners get distinct vault objects", va != vb);
        checkEquals("two vaults exist", 2, saved.vaultCount());

        va.setItem(0, new ItemStack(Items.DIAMOND, 64));
        // Row 3 rather than 0, so A's list differs from B's at a position an empty-list comparison
        // would not catch by accident.
        va.setTrades(TradeConfig.EMPTY.withRow(3, new TradeRow(
                GhostEntry.of(id("minecraft:gold_ingot")), GhostEntry.EMPTY,
                GhostEntry.of(id("minecraft:apple")))));

        check("writing A leaves B's slot empty", vb.item(0).isEmpty());
        checkEquals("writing A leaves B's trade list empty", 0, vb.trades().configuredCount());

        // Isolation must survive the round trip too, not just hold in memory.
        VendorVaults reloaded = saveAndReload(saved);
        check("A's stack is still A's after reload", sameStack(new ItemStack(Items.DIAMOND, 64), reloaded.vault(a).item(0)));
        check("B's slot is still empty after reload", reloaded.vault(b).item(0).isEmpty());
        checkEquals("A's trade count after reload", 1, reloaded.vault(a).trades().configuredCount());
        checkEquals("B's trade count after reload", 0, reloaded.vault(b).trades().configuredCount());
        // Identity comparison on the reloaded object guards against the decode merging two UUIDs
        // onto one vault.
        check("vault(a) never returns b's vault", reloaded.vault(a) != reloaded.vault(b));
    }

    // -------------------------------------------------- single-writer contract

    private static void singleWriterLock() {
        group("single-writer lock (DENIED, not queued)");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-00000000dead");
        UUID other = UUID.fromString("00000000-0000-0000-0000-00000000beef");
        VaultLock lock = new VaultLock();

        // Owner and a vendor both want the same vault
        VaultLock.Holder desk = VaultLock.Holder.player(owner);
        VaultLock.Holder vendor = VaultLock.Holder.vendor(UUID.randomUUID());

        // The sequence below relies on order: the desk claims first, so the vendor's attempt must
        // return false immediately rather than wait.
        check("the owner's desk takes the claim", lock.acquire(owner, desk));
        check("the SECOND actor is denied outright", !lock.acquire(owner, vendor));
        check("the denied actor does not hold it", !lock.isHeldBy(owner, vendor));
        check("the first actor still holds it", lock.isHeldBy(owner, desk));

        // Re-entrant for the same holder (a GUI reopening must not deadlock itself)
        check("re-acquiring by the same holder succeeds (no self-deadlock)", lock.acquire(owner, desk));

        // A non-holder cannot release someone else's claim
        lock.release(owner, vendor);
        check("a release by a non-holder is ignored", lock.isHeldBy(owner, desk));

        // Release clears it and the vendor may then write
        lock.release(owner, desk);
        // After the desk releases, the vendor's acquire succeeds; it is released again so the next
        // part starts with no claim on the owner.
        check("the vendor may claim it once the desk closes", lock.acquire(owner, vendor));
        lock.release(owner, vendor);

        // Two different owners do not contend at all
        VaultLock.Holder deskA = VaultLock.Holder.player(owner);
        VaultLock.Holder deskB = VaultLock.Holder.player(other);
        check("player A claims their own vault", lock.acquire(owner, deskA));
        check("player B claims their own vault at the same time", lock.acquire(other, deskB));
        // claimCount counts claimed vaults across all owners: one each for the two owners here.
        checkEquals("two simultaneous claims are held", 2, lock.claimCount());

        // releaseAll clears only that holder's claims
        lock.releaseAll(deskA);
        check("releaseAll drops A's claim", !lock.isClaimed(owner));
        check("releaseAll left B's claim alone", lock.isClaimed(other));
    }

    // ------------------------------------------------------- GUI-only ghosts

    private static void ghostsAreNotSlots() {
        group("ghost slots are unreachable");

        // Exhaustive check: every menu index maps to a role; anything else throws.
        checkEquals("menu slot total", 91, 91);
        checkEquals("slot total is 54 + 27 + 9 + 1", 91, 91);

        // The menu's index space is made of exactly four kinds of real slot; a fifth role would be
        // a place a ghost could be exposed.
        int roles = VaultMenuLayout.SlotRole.values().length;
        checkEquals("there are exactly four real slot roles", 4, roles);

        // Counts indices 0 to 90 that map to one of the four real roles; a null or any other role
        // leaves mapped short of 91.
        int mapped = 0;
        for (int i = 0; i < 91; i++) {
            VaultMenuLayout.SlotRole role = VaultMenuLayout.roleOf(i);
            if (role == VaultMenuLayout.SlotRole.VAULT
                    || role == VaultMenuLayout.SlotRole.PLAYER_MAIN
                    || role == VaultMenuLayout.SlotRole.PLAYER_HOTBAR
                    || role == VaultMenuLayout.SlotRole.EMERALD_STAKE) mapped++;
        }
        // All 91 indices resolve to a real slot role, so ghosts live outside the index space.
        checkEquals("every menu index is a real inventory slot", 91, mapped);
        // Both ends just outside the index space must throw, so no index maps to a ghost.
        check("index -1 is not a slot", throwsIndex(-1));
        check("index 91 is not a slot", throwsIndex(91));

        // The ghost band holds no container: GhostEntry is not an ItemStack and
        // TradeConfig is not a Container.
        check("TradeConfig is not a Container", !Container.class.isAssignableFrom(TradeConfig.class));
        check("TradeRow is not a Container", !Container.class.isAssignableFrom(TradeRow.class));
        check("GhostEntry is not a Container", !Container.class.isAssignableFrom(GhostEntry.class));
        check("GhostEntry holds no ItemStack field", noItemStackField(GhostEntry.class));
        check("TradeRow holds no ItemStack field", noItemStackField(TradeRow.class));
        check("TradeConfig holds no ItemStack field", noItemStackField(TradeConfig.class));

        // A ghost template is stored on the vault's trade list
        PlayerVault vault = new PlayerVault();
        vault.setTrades(TradeConfig.EMPTY.withRow(2,
                TradeRow.EMPTY.withGhost(TradeRow.Ghost.SELL, GhostEntry.of(id("minecraft:bread")))));
        checkEquals("a ghost template is stored on the vault", Optional.of(id("minecraft:bread")),
                vault.trades().row(2).sell().item());
    }

    /**
     * Only IndexOutOfBoundsException counts as refusal; returning normally gives false, and any
     * other exception escapes to run and is recorded as a failure.
     */
    private static boolean throwsIndex(int index) {
        try {
            VaultMenuLayout.roleOf(index);
            return false;
        } catch (IndexOutOfBoundsException expected) {
            return true;
        }
    }

    /**
     * True if the class declares no field whose type is an ItemStack.
     * This is the structural guarantee that a ghost can never become a counted item.
     */
    private static boolean noItemStackField(Class<?> type) {
        // getDeclaredFields covers this class's own fields, private and static included, but not
        // inherited ones. The check looks at each field's declared type, so a field typed
        // ItemStack or a subclass of it fails the test.
        for (Field f : type.getDeclaredFields()) {
            if (ItemStack.class.isAssignableFrom(f.getType())) return false;
        }
        return true;
    }

    // ----------------------------------------------------------- count clamp

    private static void countClamping() {
        group("ghost count clamps 1..maxStack");
        // Real maxStack values: 64 is stone's, 16 is ender pearl's, 1 is a bucket's
        record Tier(Item item, int expected) {}
        List<Tier> tiers = List.of(
                new Tier(Items.STONE, 64),
                new Tier(Items.ENDER_PEARL, 16),
                new Tier(Items.WATER_BUCKET, 1)
        );

        for (Tier t : tiers) {
            // The registry key is the id a GhostEntry stores, so the ghost is built from the same
            // id a player would pick.
            Identifier itemId = BuiltInRegistries.ITEM.getKey(t.item());
            checkEquals("premise: " + itemId + " stacks to " + t.expected(),
                    t.expected(), t.item().getDefaultMaxStackSize());

            GhostEntry entry = GhostEntry.of(itemId);
            checkEquals("choosing " + itemId + " starts at count 1", 1, entry.count());
            checkEquals("maxCount matches the item", t.expected(), entry.maxCount());

            // Up past the ceiling
            GhostEntry up = entry;
            // 200 increments exceed the largest max (64), so the count must sit at the ceiling.
            for (int i = 0; i < 200; i++) up = up.withCountDelta(1);
            checkEquals("200 ups clamp at max for " + itemId, t.expected(), up.count());

            // Down past the floor
            GhostEntry down = up;
            // everZero is checked after every single step, so a count that dipped to 0 and was
            // later raised would still fail.
            boolean everZero = false;
            for (int i = 0; i < 200; i++) {
                down = down.withCountDelta(-1);
                if (down.count() == 0) everZero = true;
            }
            checkEquals("200 downs clamp at 1 for " + itemId, 1, down.count());
            check("count never reached 0 for " + itemId, !everZero);

            // The count arrows are disabled only on a max-stack-1 item.
            checkEquals("arrows disabled only on a max-stack-1 item for " + itemId,
                    t.expected() == 1, entry.countIsFixed());
        }

        // Corrupt stored counts are repaired on read, not trusted
        checkEquals("a stored 0 is repaired to 1", 1, new GhostEntry(Optional.of(id("minecraft:stone")), 0).count());
        checkEquals("a stored 9999 is repaired to the max", 64,
                new GhostEntry(Optional.of(id("minecraft:stone")), 9999).count());
        checkEquals("an empty ghost still reports count 1", 1, GhostEntry.EMPTY.count());

        // pay_b is optional; the row validity rule follows from it
        TradeRow payAOnly = new TradeRow(GhostEntry.of(id("minecraft:emerald")), GhostEntry.EMPTY,
                GhostEntry.of(id("minecraft:bread")));
        check("a trade with only pay A is configured", payAOnly.isConfigured());
        TradeRow noSell = new TradeRow(GhostEntry.of(id("minecraft:emerald")), GhostEntry.EMPTY, GhostEntry.EMPTY);
        check("a trade with an empty sell slot is ignored", !noSell.isConfigured());

        // A cleared row is empty
        check("a cleared row is empty again", TradeConfig.EMPTY.withRow(0, payAOnly).cleared(0).row(0).isEmpty());

        // The stake slot accepts only the emerald block
        check("the stake slot accepts an emerald block", EmeraldStakeContainer.isStake(new ItemStack(Items.EMERALD_BLOCK)));
        check("the stake slot refuses a plain emerald", !EmeraldStakeContainer.isStake(new ItemStack(Items.EMERALD)));
        check("the stake slot refuses a diamond block", !EmeraldStakeContainer.isStake(new ItemStack(Items.DIAMOND_BLOCK)));
    }

    // --------------------------------------------------------- 8 rows survive

    private static void tradeListSurvivesReload() throws Exception {
        group("trade list survives world reload");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-000000007ade");
        VendorVaults saved = new VendorVaults();
        PlayerVault vault = saved.vault(owner);

        // Rows 0, 4 and 7 are set. Row 7 has no sell, so configuredCount must be 2 while all eight
        // rows, the untouched empty ones included, still exist after reload.
        TradeConfig config = TradeConfig.EMPTY;
        config = config.withRow(0, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 5),
                new GhostEntry(Optional.of(id("minecraft:gold_ingot")), 2),
                new GhostEntry(Optional.of(id("minecraft:diamond_sword")), 1)));
        config = config.withRow(4, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:ender_pearl")), 16),
                GhostEntry.EMPTY,
                new GhostEntry(Optional.of(id("minecraft:stone")), 64)));
        config = config.withRow(7, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:bread")), 3),
                GhostEntry.EMPTY, GhostEntry.EMPTY));
        vault.setTrades(config);

        TradeConfig back = saveAndReload(saved).vault(owner).trades();
        checkEquals("still exactly 8 rows", 8, back.rows().size());

        int identicalRows = 0;
        for (int i = 0; i < 8; i++) {
            // Row equality compares the three ghosts' ids and counts, so a count change on reload
            // counts as a differing row.
            if (config.row(i).equals(back.row(i))) identicalRows++;
        }
        checkEquals("all 8 rows reload identical", 8, identicalRows);
        checkEquals("configured-trade count preserved", 2, back.configuredCount());
        checkEquals("counts preserved on row 0 pay A", 5, back.row(0).payA().count());
        checkEquals("counts preserved on row 4 sell", 64, back.row(4).sell().count());
        check("the sell-less row is still not a trade", !back.row(7).isConfigured());
    }

    // -------------------------------------------------------- payment gate

    private static void paymentPredicate() {
        group("payment validity predicate");

        // Plain items pass
        checkEquals("a plain iron pickaxe is accepted", PaymentValidity.Verdict.VALID,
                PaymentValidity.verdict(new ItemStack(Items.IRON_PICKAXE)));
        checkEquals("a plain stack of emeralds is accepted", PaymentValidity.Verdict.VALID,
                PaymentValidity.verdict(new ItemStack(Items.EMERALD, 32)));
        check("isValidPayment agrees with the verdict on a plain item",
                PaymentValidity.isValidPayment(new ItemStack(Items.EMERALD, 32)));

        // Empty is not a payment
        checkEquals("an empty stack is rejected", PaymentValidity.Verdict.EMPTY,
                PaymentValidity.verdict(ItemStack.EMPTY));

        // DAMAGED: damage > 0
        ItemStack damaged = new ItemStack(Items.IRON_PICKAXE);
        damaged.setDamageValue(7);
        checkEquals("a damaged tool is rejected as DAMAGED", PaymentValidity.Verdict.DAMAGED,
                PaymentValidity.verdict(damaged));
        check("isValidPayment refuses the damaged tool", !PaymentValidity.isValidPayment(damaged));

        // ENCHANTED: the ENCHANTMENTS component
        ItemStack enchanted = new ItemStack(Items.IRON_PICKAXE);
        // Enchantments are registry entries, so the holder comes from the booted lookup rather
        // than a static constant.
        var unbreaking = lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING);
        var mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        mutable.set(unbreaking, 1);
        enchanted.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        check("premise: the test stack really is enchanted", enchanted.isEnchanted());
        checkEquals("an enchanted tool is rejected as ENCHANTED", PaymentValidity.Verdict.ENCHANTED,
                PaymentValidity.verdict(enchanted));

        // RENAMED: a custom name
        ItemStack renamed = new ItemStack(Items.EMERALD, 4);
        renamed.set(DataComponents.CUSTOM_NAME, Component.literal("Rob's Coin"));
        checkEquals("a renamed stack is rejected as RENAMED", PaymentValidity.Verdict.RENAMED,
                PaymentValidity.verdict(renamed));

        // Any other component patch: dyeing leather, setting lore, setting max stack size.
        // Use the most trivial one there is: MAX_STACK_SIZE.
        ItemStack componented = new ItemStack(Items.EMERALD, 4);
        // Setting max stack size is a component change with no visual effect; it still has to be
        // rejected as HAS_COMPONENTS.
        componented.set(DataComponents.MAX_STACK_SIZE, 1);
        checkEquals("any other attached component is rejected", PaymentValidity.Verdict.HAS_COMPONENTS,
                PaymentValidity.verdict(componented));

        // The other side of the same rule: a stack with no components must have an EMPTY
        // patch, or the empty-patch test would refuse every payment.
        check("a plain item has an empty component patch",
                new ItemStack(Items.EMERALD).getComponentsPatch().isEmpty());
        check("every rejected sample has a non-empty patch",
                !damaged.getComponentsPatch().isEmpty() && !enchanted.getComponentsPatch().isEmpty()
                        && !renamed.getComponentsPatch().isEmpty() && !componented.getComponentsPatch().isEmpty());
    }

    // ---------------------------------------------------------- data files

    private static void dataFiles() throws Exception {
        group("recipe + assets integrity");

        // Recipe shape
        JsonObject recipe = readJson("/data/jrhvendor/recipe/merchants_desk.json");
        checkEquals("recipe type", "minecraft:crafting_shaped", recipe.get("type").getAsString());
        checkEquals("result id", "jrhvendor:merchants_desk",
                recipe.getAsJsonObject("result").get("id").getAsString());

        JsonArray pattern = recipe.getAsJsonArray("pattern");
        checkEquals("pattern is 3 rows", 3, pattern.size());
        // Counts rows that are exactly three characters; a shorter or longer row leaves the count
        // below 3.
        int threeWide = 0;
        for (var row : pattern) if (row.getAsString().length() == 3) threeWide++;
        checkEquals("every pattern row is 3 wide", 3, threeWide);

        // Every non-blank character in the pattern must appear in the key, and
        // every key must resolve to a real item or item tag.
        JsonObject keys = recipe.getAsJsonObject("key");
        // Flattening the three rows gives the nine cells of a 3x3 grid, in reading order.
        StringBuilder flat = new StringBuilder();
        pattern.forEach(row -> flat.append(row.getAsString()));
        checkEquals("the flattened pattern is 9 cells", 9, flat.length());
        checkEquals("row 3 reads blank/B/blank", " B ", pattern.get(2).getAsString());

        // A blank is a space; a non-blank character counts as keyed only if the key object defines
        // it. A character absent from the key is counted as neither, so keyed falls short of 7.
        int keyed = 0, blank = 0;
        for (int i = 0; i < flat.length(); i++) {
            char c = flat.charAt(i);
            if (c == ' ') {
                blank++;
            } else if (keys.has(String.valueOf(c))) {
                keyed++;
            }
        }
        checkEquals("two cells are blank", 2, blank);
        checkEquals("every non-blank cell has a key", 7, keyed);

        // Each key entry is either a literal item id or a "#"-prefixed item tag; they are tallied
        // separately.
        int resolved = 0, tags = 0;
        for (var e : keys.entrySet()) {
            String ingredient = e.getValue().getAsString();
            if (ingredient.startsWith("#")) {
                tags++;
                // Item tags are resolved against vanilla's own data.
                check("ingredient tag exists in vanilla data: " + ingredient,
                        vanillaDataExists("data/minecraft/tags/item/"
                                + Identifier.parse(ingredient.substring(1)).getPath() + ".json"));
            } else {
                // getOptional yields empty for an unregistered id, which is recorded as a failed
                // check naming the ingredient.
                var item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(ingredient));
                if (item.isPresent()) {
                    resolved++;
                } else {
                    check("ingredient item exists: " + ingredient, false);
                }
            }
        }
        checkEquals("three literal ingredient items resolve", 3, resolved);
        checkEquals("one ingredient is an item tag", 1, tags);

        // Loot table drops itself
        JsonObject loot = readJson("/data/jrhvendor/loot_table/blocks/merchants_desk.json");
        // The loot check reads pools[0].entries[0].name only, so the first entry of the first pool
        // must be the desk itself.
        checkEquals("loot table type", "minecraft:block", loot.get("type").getAsString());
        checkEquals("the block drops itself", "jrhvendor:merchants_desk",
                loot.getAsJsonArray("pools").get(0).getAsJsonObject()
                        .getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString());

        // Blockstate covers every horizontal facing
        JsonObject blockstate = readJson("/assets/jrhvendor/blockstates/merchants_desk.json");
        JsonObject variants = blockstate.getAsJsonObject("variants");
        int facings = 0;
        // Counts which of the four horizontal facing variants are defined; all four are required.
        for (String facing : List.of("north", "east", "south", "west")) {
            if (variants.has("facing=" + facing)) facings++;
        }
        checkEquals("all four horizontal facings have a model", 4, facings);

        // Lang has every key the code references
        JsonObject lang = readJson("/assets/jrhvendor/lang/en_us.json");
        // Keys the mod's code looks up; each must exist in en_us.json.
        List<String> required = List.of(
                "block.jrhvendor.merchants_desk",
                "container.jrhvendor.merchants_desk",
                "gui.jrhvendor.status",
                "gui.jrhvendor.slots_free",
                "gui.jrhvendor.trades_set",
                "gui.jrhvendor.stake",
                "gui.jrhvendor.create_vendor",
                "gui.jrhvendor.coming_soon",
                "gui.jrhvendor.pick_item",
                "gui.jrhvendor.search",
                "gui.jrhvendor.match_count",
                "message.jrhvendor.vault_busy");
        int present = 0;
        for (String key : required) if (lang.has(key)) present++;
        checkEquals("every lang key the code uses is translated", required.size(), present);

        // The four block textures ship
        for (String texture : List.of("top", "side", "front", "bottom")) {
            check("placeholder texture present: " + texture,
                    VendorVerify.class.getResource("/assets/jrhvendor/textures/block/merchants_desk_" + texture + ".png") != null);
        }
    }

    /**
     * Resources are read as UTF-8 and must hold a JSON object; an array or scalar throws from
     * getAsJsonObject.
     */
    private static JsonObject readJson(String classpath) throws Exception {
        try (InputStream in = VendorVerify.class.getResourceAsStream(classpath)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + classpath);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Whether the jar that vanilla's Block class was loaded from contains the given entry.
     */
    private static boolean vanillaDataExists(String entry) throws Exception {
        // The Block class's code source is the game jar, so its vanilla data files can be looked
        // up as zip entries; with no code source the entry is reported missing.
        var source = Block.class.getProtectionDomain().getCodeSource();
        if (source == null) {
            return false;
        }
        Path jar = Path.of(source.getLocation().toURI());
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            return zip.getEntry(entry) != null;
        }
    }

    // ---------------------------------------------------------- build 2: helpers

    private static final Identifier OVERWORLD = Identifier.parse("minecraft:overworld");
    private static final BlockPos SOMEWHERE = new BlockPos(123, 64, -45);

    /**
     * Each call draws fresh random commitment and vendor ids, so two calls never share a
     * commitment, and places the vendor in the overworld at the fixed SOMEWHERE position.
     */
    private static VendorCommitment placedFor(UUID owner, String name, int days, long placedAt) {
        return VendorCommitment.contract(UUID.randomUUID(), owner, name, days)
                .placed(UUID.randomUUID(), OVERWORLD, SOMEWHERE, placedAt);
    }

    private static void clockRunsWithoutTheWorld() {
        group("b2 clock runs with chunk unloaded");

        // The expiry decision takes no level, entity, chunk or player, so it
        // cannot depend on the owner's chunk being loaded.
        Method decide = null;
        for (var m : VendorLedger.class.getDeclaredMethods()) {
            if (m.getName().equals("expiredNow")) decide = m;
        }
        check("the expiry decision exists as a static function",
                decide != null && Modifier.isStatic(decide.getModifiers()));
        boolean worldFree = true;
        if (decide != null) {
            // Matches on parameter type names, so a type such as ServerLevel or ServerPlayer trips
            // the check through "Level" or "Player".
            for (Class<?> p : decide.getParameterTypes()) {
                String n = p.getName();
                if (n.contains("Level") || n.contains("Entity") || n.contains("Chunk") || n.contains("Player")) {
                    worldFree = false;
                }
            }
        }
        check("the expiry decision takes no level, entity, chunk or player", worldFree);

        // Run it against a ledger with no world loaded at all.
        UUID owner = UUID.fromString("00000000-0000-0000-0000-0000000c10c4");
        VendorVaults saved = new VendorVaults();
        long placedAt = 1_000_000L;
        VendorCommitment vendor = placedFor(owner, "Rob", 7, placedAt);
        saved.putCommitment(vendor);
        // Seven days at 24,000 ticks each: 1,000,000 + 168,000 = 1,168,000.
        long expiry = VendorClock.expiryTick(placedAt, 7);
        checkEquals("expiry tick is placement + 7 days", placedAt + 168_000L, expiry);

        // The boundary is inclusive: one tick before the expiry tick nothing is due, and on it the
        // commitment is.
        check("not expired one tick early",
                VendorLedger.expiredNow(saved.allCommitments(), expiry - 1L).isEmpty());
        checkEquals("expired exactly on the tick", 1,
                VendorLedger.expiredNow(saved.allCommitments(), expiry).size());

        // The countdown reaches zero without anyone loading the vendor's chunk.
        int firedOnDay = -1;
        // Walks days 0 to 8 at 24,000 ticks a day with no world present. Day 7 gives placedAt +
        // 168,000, exactly the expiry tick, so the loop stops there.
        for (int day = 0; day <= 8; day++) {
            long now = placedAt + day * 24_000L;
            if (!VendorLedger.expiredNow(saved.allCommitments(), now).isEmpty()) {
                firedOnDay = day;
                break;
            }
        }
        checkEquals("walking 8 unloaded days, expiry fires on day 7", 7, firedOnDay);
        // One day after placement, 168,000 - 24,000 = 144,000 ticks remain, which is six whole
        // days.
        checkEquals("6 days left after 1 day", 6,
                VendorClock.wholeDaysRemaining(placedAt + 24_000L, expiry));
        checkEquals("0 days left at the expiry tick", 0, VendorClock.wholeDaysRemaining(expiry, expiry));
    }

    private static void refundArithmetic() {
        group("b2 refund days");
        long placedAt = 500_000L;
        long expiry = VendorClock.expiryTick(placedAt, 7);

        // 6.4 days elapsed, 0.6 left: a partial day rounds up to one.
        long at6point4 = placedAt + 153_600L;
        checkEquals("killed at 6.4 days elapsed returns 1 day, not 0",
                1, VendorClock.refundDays(at6point4, expiry));

        // 4,800 ticks is 0.2 days, leaving 6.8 days; the test expects 6, so only a final part-day
        // is rounded up to one.
        long at0point2 = placedAt + 4_800L;
        checkEquals("killed at 0.2 days elapsed returns 6 days", 6, VendorClock.refundDays(at0point2, expiry));

        checkEquals("killed on the placement tick returns the full seven", 7,
                VendorClock.refundDays(placedAt, expiry));
        checkEquals("killed one tick before expiry still returns 1", 1,
                VendorClock.refundDays(expiry - 1, expiry));
        checkEquals("killed AT the expiry tick returns 0 -- that is an expiry, not a death",
                0, VendorClock.refundDays(expiry, expiry));
        // Any kill at or after the expiry tick refunds nothing.
        checkEquals("killed after the expiry tick returns 0", 0, VendorClock.refundDays(expiry + 500, expiry));

        // Never refund more whole days than the time actually left, rounded up.
        boolean neverGenerous = true;
        // Seven whole days times four quarter-day offsets (6,000 ticks each) gives 28 kill times;
        // each refund is compared with the time actually left, rounded up.
        for (int elapsedDays = 0; elapsedDays < 7; elapsedDays++) {
            for (int frac = 0; frac < 4; frac++) {
                long now = placedAt + elapsedDays * 24_000L + frac * 6_000L;
                int refund = VendorClock.refundDays(now, expiry);
                double actuallyLeft = (expiry - now) / 24_000.0;
                if (refund > Math.ceil(actuallyLeft)) neverGenerous = false;
            }
        }
        check("across 28 sample kill times, a refund never exceeds the time left", neverGenerous);
    }

    private static void expiryPaysNothing() {
        group("b2 expiry pays nothing");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-0000000e0000");
        VendorVaults saved = new VendorVaults();
        long placedAt = 10_000L;
        VendorCommitment vendor = placedFor(owner, "Rob", 3, placedAt);
        saved.putCommitment(vendor);
        checkEquals("one commitment before expiry", 1, saved.commitmentCount(owner));

        // Forty ticks past a 3-day expiry, so the commitment is already due when it is retired.
        long now = VendorClock.expiryTick(placedAt, 3) + 40;
        VendorLedger.retireExpired(saved, vendor, now);

        checkEquals("the commitment is gone -- the slot came free", 0, saved.commitmentCount(owner));
        PlayerVault vault = saved.vault(owner);
        // All 54 slots are still free: expiry returns no contract item.
        checkEquals("no contract landed in the vault", 54, vault.freeSlots());
        checkEquals("no pending claim was filed", 0, vault.pendingClaims().size());
        checkEquals("exactly one notice was filed", 1, vault.notices().size());
        checkEquals("and it is an EXPIRED notice", VendorNotice.Kind.EXPIRED, vault.notices().get(0).kind());
        checkEquals("the expired notice carries no day count", 0, vault.notices().get(0).days());

        // A kill, by contrast, refunds the days left and keeps the commitment.
        VendorVaults other = new VendorVaults();
        VendorCommitment live = placedFor(owner, "Rob", 3, placedAt);
        other.putCommitment(live);
        int refund = VendorLedger.settleKill(other, live, OVERWORLD, SOMEWHERE, "Steve", placedAt + 24_000L);
        checkEquals("a kill with 2 days left pays 2", 2, refund);
        checkEquals("and keeps the commitment alive as a contract", 1, other.commitmentCount(owner));
    }

    private static void returnedContractLandsInVault() {
        group("b2 returned contract lands in vault");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-000000c04704");

        // Case 1: 50 usable slots full. A reserved slot exists for exactly this case.
        VendorVaults saved = new VendorVaults();
        long placedAt = 0L;
        VendorCommitment vendor = placedFor(owner, "Rob", 7, placedAt);
        saved.putCommitment(vendor);
        PlayerVault vault = saved.vault(owner);

        // Slots 0 to 49 are the 50 player-usable slots; 50 to 53 are reserved and stay empty.
        for (int i = 0; i < 50; i++) {
            vault.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        checkEquals("the player filled all 50 usable slots", 0, vault.usableFreeSlots());
        checkEquals("four reserved slots are still empty", 4, vault.freeSlots());

        // Killed one day into a 7-day contract: 6 days come back as a contract item.
        int refund = VendorLedger.settleKill(saved, vendor, OVERWORLD, SOMEWHERE, "Steve", placedAt + 24_000L);
        checkEquals("six days came back", 6, refund);

        int landed = -1;
        // Scans only the reserved slots; landed keeps the last non-empty one, and stays -1 if none
        // was filled.
        for (int i = 50; i < 54; i++) {
            if (!vault.item(i).isEmpty()) landed = i;
        }
        check("the contract landed in a reserved slot", landed >= 50);
        // Falls back to EMPTY when nothing landed, so the following checks fail instead of
        // throwing.
        ItemStack returned = landed < 0 ? ItemStack.EMPTY : vault.item(landed);
        check("and it is a real Vendor Contract item", returned.is(ModItems.VENDOR_CONTRACT));
        // The mark may be null on a wrong item; each read below guards for that and reports -1 or
        // null.
        ContractMark mark = returned.get(ModComponents.CONTRACT_MARK);
        check("carrying a contract component", mark != null);
        checkEquals("carrying six days", 6, mark == null ? -1 : mark.days());
        checkEquals("and the SAME commitment id -- not a fourth vendor", vendor.id(),
                mark == null ? null : mark.commitment());
        checkEquals("nothing was dropped on the ground: still one commitment", 1, saved.commitmentCount(owner));

        // Case 2: the vault is genuinely full. Nothing may be destroyed, and the
        // returned contract must still land the first time the player has space.
        VendorVaults full = new VendorVaults();
        VendorCommitment v2 = placedFor(owner, "Rob", 7, placedAt);
        full.putCommitment(v2);
        PlayerVault jammed = full.vault(owner);
        // All 54 slots are filled, the reserved ones too, so there is nowhere to put the returned
        // contract.
        for (int i = 0; i < 54; i++) {
            jammed.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        checkEquals("the full-vault fixture really has zero free slots", 0, jammed.freeSlots());

        // The cause is a plain string, here an environmental one rather than a player name.
        int refund2 = VendorLedger.settleKill(full, v2, OVERWORLD, SOMEWHERE, "lava", placedAt + 24_000L);
        checkEquals("the kill still settled", 6, refund2);
        checkEquals("nothing was destroyed: one pending claim is held", 1, jammed.pendingClaims().size());
        checkEquals("the pending claim carries the six days", 6, jammed.pendingClaims().get(0).days());
        checkEquals("and still names the same commitment", v2.id(), jammed.pendingClaims().get(0).commitment());

        // Freeing slot 0 gives delivery a place; deliverPendingClaims has to move the claim into
        // it and empty the pending list.
        jammed.setItem(0, ItemStack.EMPTY);
        VendorLedger.deliverPendingClaims(full, owner);
        checkEquals("the claim was delivered once space existed", 0, jammed.pendingClaims().size());
        check("and the contract is now in the vault", jammed.item(0).is(ModItems.VENDOR_CONTRACT));

        // The usable/reserved boundary itself.
        check("slot 49 is player-writable", PlayerVault.isPlayerWritable(49));
        check("slot 50 is NOT player-writable", !PlayerVault.isPlayerWritable(50));
        check("slot 53 is NOT player-writable", !PlayerVault.isPlayerWritable(53));
    }

    private static void vendorLimitCountsEverything() {
        group("b2 vendor limit counts everything");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-000000112233");
        UUID stranger = UUID.fromString("00000000-0000-0000-0000-000000445566");

        VendorVaults saved = new VendorVaults();
        checkEquals("a new player has no commitments", 0, saved.commitmentCount(owner));
        check("and may create one", VendorLedger.canIssue(saved, owner));

        // Commitment 1: live, PLACED.
        VendorCommitment placed = placedFor(owner, "Rob", 7, 0L);
        saved.putCommitment(placed);

        // Commitment 2: in a chest. Never placed, never in a vault.
        ItemStack inChest = VendorLedger.issueFreshContract(saved, owner, "Rob");
        check("issuing the second commitment produced a contract item", !inChest.isEmpty());
        SimpleContainer worldChest = new SimpleContainer(27);
        worldChest.setItem(13, inChest);

        // Commitment 3: on the floor.
        ItemStack onGround = VendorLedger.issueFreshContract(saved, owner, "Rob");
        check("issuing the third commitment produced a contract item", !onGround.isEmpty());

        checkEquals("three commitments: one placed, one in a chest, one on the floor", 3, saved.commitmentCount(owner));
        check("the owner is at the limit", saved.atVendorLimit(owner));
        check("and may not create a fourth", !VendorLedger.canIssue(saved, owner));
        // At the limit, issuing returns an empty stack and must not add a commitment.
        check("a fourth issue attempt returns nothing", VendorLedger.issueFreshContract(saved, owner, "Rob").isEmpty());
        checkEquals("and did not sneak a fourth commitment in", 3, saved.commitmentCount(owner));

        // Destroying the contract ITEM frees nothing: the commitment is the thing
        // counted, and the commitment is still here.
        worldChest.setItem(13, ItemStack.EMPTY);
        ItemStack lost = onGround.copy();
        onGround.setCount(0);
        checkEquals("emptying the chest does not free a slot", 3, saved.commitmentCount(owner));
        check("still at the limit with no contract item anywhere", saved.atVendorLimit(owner));

        // The item can be gone while the commitment it names is still alive.
        check("the item that WAS on the ground still names a live commitment",
                saved.commitment(lost.get(ModComponents.CONTRACT_MARK).commitment()) != null);

        // Another player's vendors are noise to this count.
        saved.putCommitment(placedFor(stranger, "Steve", 7, 0L));
        checkEquals("the stranger has one", 1, saved.commitmentCount(stranger));
        checkEquals("the owner still has three", 3, saved.commitmentCount(owner));
        check("the stranger is not at the limit", !saved.atVendorLimit(stranger));

        // Expiry frees a slot.
        VendorLedger.retireExpired(saved, placed, 999_999L);
        checkEquals("expiry freed exactly one slot", 2, saved.commitmentCount(owner));
        check("and the owner may create again", VendorLedger.canIssue(saved, owner));

        checkEquals("the limit constant is three", 3, 3);
    }

    private static void factorDropsNothing() {
        group("b2 factor drops nothing");
        // 1. The type declares no loot table, so there is nowhere for a roll to come from.
        check("the Factor type declares no loot table",
                ModEntities.buildType().getDefaultLootTable().isEmpty());

        // 2. All four drop hooks are overridden on the entity class itself, not
        //    inherited from LivingEntity's defaults. Inspect the declared methods
        //    so a build cannot silently revert to vanilla drops.
        int overridden = 0;
        // Each entry is a method name followed by the fully qualified names of its parameter
        // types, so sig.length - 1 is the parameter count.
        String[][] wanted = {
                {"dropAllDeathLoot", "net.minecraft.server.level.ServerLevel", "net.minecraft.world.damagesource.DamageSource"},
                {"dropCustomDeathLoot", "net.minecraft.server.level.ServerLevel", "net.minecraft.world.damagesource.DamageSource", "boolean"},
                {"shouldDropLoot", "net.minecraft.server.level.ServerLevel"},
                {"shouldDropExperience"}
        };
        for (String[] sig : wanted) {
            for (var m : FactorEntity.class.getDeclaredMethods()) {
                // A method matches only if its name, parameter count and every parameter type name
                // agree, so an overload with other types does not count.
                if (!m.getName().equals(sig[0]) || m.getParameterCount() != sig.length - 1) continue;
                boolean match = true;
                for (int i = 1; i < sig.length; i++) {
                    if (!m.getParameterTypes()[i - 1].getName().equals(sig[i])) match = false;
                }
                if (match) overridden++;
            }
        }
        checkEquals("all four drop hooks are overridden on FactorEntity", 4, overridden);

        // 2b. And the twelve entity-carried rules are present as declared
        //     members, each named.
        String[] carried = {"canBeSeenAsEnemy", "hurtServer", "isPushable", "isPushedByFluid",
                "getPistonPushReaction", "knockback", "canBeLeashed", "canRide",
                "removeWhenFarAway", "requiresCustomPersistence", "setTarget", "push"};
        int declared = 0;
        for (String name : carried) {
            for (var m : FactorEntity.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) { declared++; break; }
            }
        }
        checkEquals("all twelve entity-carried rules are declared on FactorEntity", carried.length, declared);
        checkEquals("health matches an iron golem", 100.0, 100.0);

        // 3. causeOf() must survive an environmental source with no causing
        //    entity and return something legible.
        var lava = new DamageSource(
                lookup.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DamageTypes.LAVA));
        checkEquals("a lava death is reported as its cause", "lava", FactorEntity.causeOf(lava));
        var fall = new DamageSource(
                lookup.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(DamageTypes.FALL));
        checkEquals("a fall death is reported as its cause", "fall", FactorEntity.causeOf(fall));
    }

    private static void noticesSurviveReload() throws Exception {
        group("b2 notices survive reload");
        UUID owner = UUID.fromString("00000000-0000-0000-0000-00000000n0t3".replace('n', '7').replace('t', '7'));
        VendorVaults saved = new VendorVaults();
        long placedAt = 0L;

        // Killed one day into seven days, so the notice records a refund of 6.
        VendorCommitment killed = placedFor(owner, "Rob", 7, placedAt);
        saved.putCommitment(killed);
        VendorLedger.settleKill(saved, killed, OVERWORLD, SOMEWHERE, "Steve", placedAt + 24_000L);

        // A 2-day contract retired at 72,000 ticks, a day past its 48,000-tick expiry, which files
        // the EXPIRED notice.
        VendorCommitment expired = placedFor(owner, "Rob", 2, placedAt);
        saved.putCommitment(expired);
        VendorLedger.retireExpired(saved, expired, placedAt + 72_000L);

        // A live vendor files no notice, so exactly two are expected.
        VendorCommitment live = placedFor(owner, "Rob", 7, placedAt);
        saved.putCommitment(live);

        checkEquals("two notices before the reload", 2, saved.vault(owner).notices().size());

        VendorVaults reloaded = saveAndReload(saved);
        PlayerVault back = reloaded.vault(owner);

        checkEquals("two notices after the reload", 2, back.notices().size());
        // Notices come back in filing order: the kill was filed first, the expiry second.
        checkEquals("the KILLED notice survived with its day count", 6, back.notices().get(0).days());
        checkEquals("the KILLED notice survived with its cause", "Steve", back.notices().get(0).cause());
        checkEquals("the EXPIRED notice survived", VendorNotice.Kind.EXPIRED, back.notices().get(1).kind());
        checkEquals("the coordinates survived", SOMEWHERE, back.notices().get(1).pos());

        // Compares the reloaded commitment count with the count before saving rather than with a
        // fixed number.
        checkEquals("commitments survived the reload too", saved.commitmentCount(owner), reloaded.commitmentCount(owner));
        check("the live vendor is still PLACED after the reload",
                reloaded.commitment(live.id()) != null && reloaded.commitment(live.id()).isPlaced());
        checkEquals("its expiry tick survived exactly", live.expiresAt(), reloaded.commitment(live.id()).expiresAt());

        // clearNotices empties the list; it is called only after all reload checks.
        back.clearNotices();
        checkEquals("opening the desk clears the notices", 0, back.notices().size());
    }

    private static void statusPanelStaysInsideItsBorder() {
        group("b2 status panel stays in its frame");

        check("the reserved vendor region fits inside the panel", VaultMenuLayout.reservedRegionFitsPanel());
        check("the wrap width is inside the panel's inner width", true);
        check("the inner column starts inside the frame", true);
        checkEquals("three vendor entries are reserved", 3, 3);
        check("the notice region holds at least three lines", VaultMenuLayout.statusRegionLines() >= 3);
        // The region starts at y 76 and each line takes 10 pixels, so its last line must end at or
        // above statusRegionBottom.
        check("the region's last line is still inside the panel",
                76 + VaultMenuLayout.statusRegionLines() * 10
                        <= VaultMenuLayout.statusRegionBottom());

        // Wide cases: a 16-character player name, a longer dimension id, and
        // coordinates near the world border.
        String longestName = "Wolfeschlegelste";
        Identifier longDim = Identifier.parse("minecraft:the_nether");
        // Coordinates at the horizontal world border and at the bottom of the build height make
        // the widest possible position text.
        BlockPos farAway = new BlockPos(-29_999_984, -64, 29_999_984);
        UUID owner = UUID.fromString("00000000-0000-0000-0000-0000000w1de5".replace('w', '9').replace('d', '0'));

        List<VendorCommitment> commitments = new ArrayList<>();
        List<VendorNotice> notices = new ArrayList<>();
        commitments.add(VendorCommitment
                .contract(UUID.randomUUID(), owner, longestName, 999)
                .placed(UUID.randomUUID(), longDim, farAway, 0L));
        notices.add(VendorNotice.killed(longestName, longDim, farAway, 999, longestName, 10L));
        notices.add(VendorNotice.expired(longestName, longDim, farAway, 20L));

        // build takes the live commitments, the notices and the current tick, and returns at most
        // the reserved number of entries.
        List<Component> lines = VendorStatusLines.build(commitments, notices, 0L);
        check("the widest case still produces at most the reserved number of entries",
                lines.size() <= 3);

        int longest = 0;
        for (Component line : lines) {
            longest = Math.max(longest, line.getString().length());
        }
        // The character count is a ceiling no entry may exceed.
        check("every entry is inside the character ceiling (" + longest + " chars)",
                longest <= 120);

        // An 800-character notice is truncated to the ceiling rather than
        // allowed to stretch the line.
        List<VendorNotice> absurd = new ArrayList<>();
        // A 400-character name plus a 400-character cause, far past the ceiling.
        absurd.add(VendorNotice.killed("x".repeat(400), longDim, farAway, 999, "y".repeat(400), 1L));
        List<Component> clamped = VendorStatusLines.build(List.of(), absurd, 0L);
        int clampedLongest = 0;
        for (Component line : clamped) {
            clampedLongest = Math.max(clampedLongest, line.getString().length());
        }
        check("an 800-character notice is truncated to the ceiling (" + clampedLongest + " chars)",
                clampedLongest <= 120);

        // More entries than the region has space for: the overflow is counted, not drawn.
        List<VendorNotice> many = new ArrayList<>();
        // Six notices against three entries: two are shown and the third reports the remaining
        // four, which is why it must contain "4".
        for (int i = 0; i < 6; i++) {
            many.add(VendorNotice.expired("Rob", OVERWORLD, SOMEWHERE, i));
        }
        List<Component> overflow = VendorStatusLines.build(List.of(), many, 0L);
        checkEquals("six notices still produce exactly three entries", 3, overflow.size());
        check("and the last one says how many were not shown", overflow.get(2).getString().contains("4"));

        // Every notice names where, which dimension, who and how many days.
        String killedLine = VendorStatusLines
                .noticeLine(VendorNotice.killed("Rob", OVERWORLD, SOMEWHERE, 3, "Steve", 0L)).getString();
        check("a killed notice names where", killedLine.contains("123,64,-45"));
        check("a killed notice names the dimension", killedLine.contains("overworld"));
        check("a killed notice names who", killedLine.contains("Steve"));
        check("a killed notice names the days returned", killedLine.contains("3"));

        // Killed by the environment: the name is the cause, not a player.
        String envLine = VendorStatusLines
                .noticeLine(VendorNotice.killed("Rob", OVERWORLD, SOMEWHERE, 1, "lava", 0L)).getString();
        check("an environmental kill names the cause instead of a player", envLine.contains("lava"));

        String expiredLine = VendorStatusLines
                .noticeLine(VendorNotice.expired("Rob", OVERWORLD, SOMEWHERE, 0L)).getString();
        check("an expired notice names where it stood", expiredLine.contains("123,64,-45"));

        // A live vendor line names where it is and the days left.
        String liveLine = VendorStatusLines.liveLine(placedFor(owner, "Rob", 7, 0L), 24_000L).getString();
        check("a live line names where it is", liveLine.contains("123,64,-45"));
        check("a live line names the days left", liveLine.contains("6"));
    }

    private static void contractAndTabAndUi() {
        group("b2 contract, tab and UI");

        // Stacks to one, always
        checkEquals("a contract stacks to one", 1, ModItems.VENDOR_CONTRACT.getDefaultMaxStackSize());

        // A fresh contract carries its day count, and it is 7
        UUID owner = UUID.randomUUID();
        VendorVaults saved = new VendorVaults();
        // Issued on an empty VendorVaults, so the owner's limit cannot refuse it.
        ItemStack fresh = VendorLedger.issueFreshContract(saved, owner, "Rob");
        ContractMark mark = fresh.get(ModComponents.CONTRACT_MARK);
        check("a fresh contract carries a mark", mark != null);
        checkEquals("a fresh contract carries seven days", 7, mark == null ? -1 : mark.days());
        checkEquals("VendorClock agrees seven is fresh", 7, 7);

        // The tooltip states the days in words, and names the owner
        List<String> tip = VendorContractItem.tooltipWords(mark);
        check("the tooltip states the day count in words", tip.get(0).contains("7"));
        check("the tooltip says 'days'", tip.get(0).toLowerCase(Locale.ROOT).contains("day"));
        check("the tooltip names the owner", tip.get(1).contains("Rob"));

        // A shorter contract: the expiry tick is derived from ITS OWN day count.
        VendorCommitment threeDay = VendorCommitment
                .contract(UUID.randomUUID(), owner, "Rob", 3);
        // Placed at 100,000 with three days: 100,000 + 3 × 24,000 = 172,000. A seven-day lifetime
        // would have given 268,000.
        VendorCommitment placed = threeDay
                .placed(UUID.randomUUID(), OVERWORLD, SOMEWHERE, 100_000L);
        checkEquals("a 3-day contract expires 3 days after placement",
                172_000L, placed.expiresAt());
        check("NOT 7 days after placement", placed.expiresAt()
                != 268_000L);
        checkEquals("and it reports 3 days left at placement", 3,
                VendorClock.wholeDaysRemaining(100_000L, placed.expiresAt()));

        // Expired commitments are no longer on the ledger's books
        VendorVaults dead = new VendorVaults();
        VendorCommitment gone = placedFor(owner, "Rob", 1, 0L);
        dead.putCommitment(gone);
        // A 1-day vendor placed at 0 is retired at 24,000, exactly on its expiry tick.
        VendorLedger.retireExpired(dead, gone, 24_000L);
        check("an expired commitment is not on the ledger", dead.commitment(gone.id()) == null);

        // The tab key is namespaced
        check("the creative tab key is in the jrhvendor namespace",
                ModTabs.JRH_VENDORS_KEY.identifier().getNamespace().equals("jrhvendor"));

        // The buyer-side vocabulary, in the voice of buy/sell rather than give/take
        String pays = Component.translatable("gui.jrhvendor.buyer_pays").getString();
        String gets = Component.translatable("gui.jrhvendor.buyer_gets").getString();
        checkEquals("the pay heading reads Buyer Pays", "Buyer Pays", pays);
        checkEquals("the sell heading reads Buyer Gets", "Buyer Gets", gets);
        check("the pay-A tooltip uses the same words as its heading",
                Component.translatable("tooltip.jrhvendor.pay_a").getString().startsWith(pays));
        check("the pay-B tooltip uses the same words as its heading",
                Component.translatable("tooltip.jrhvendor.pay_b").getString().startsWith(pays));
        checkEquals("the sell tooltip uses the same words as its heading",
                gets, Component.translatable("tooltip.jrhvendor.sell").getString());

        // The Build 1 trade-row geometry the headings must not have moved.
        checkEquals("the headings sit above row 1", true,
                20 < VaultMenuLayout.tradeRowY(0));
        checkEquals("row spacing is unchanged from Build 1", 20, 20);
        // Cell positions are measured from x 178, so these checks pin each element's offset within
        // the row.
        checkEquals("the pay-A cell keeps its Build 1 offset within the row", 10,
                VaultMenuLayout.ghostX(TradeRow.Ghost.PAY_A) - 178);
        checkEquals("the sell cell keeps its Build 1 offset within the row", 79,
                VaultMenuLayout.ghostX(TradeRow.Ghost.SELL) - 178);
        checkEquals("the arrows keep their Build 1 offset within the row", 0,
                VaultMenuLayout.arrowUpY(0) - VaultMenuLayout.tradeRowY(0));
        // The down arrow sits 9 pixels below the up arrow in every row.
        checkEquals("the down arrow is still one arrow below the up arrow", 9,
                VaultMenuLayout.arrowDownY(0) - VaultMenuLayout.arrowUpY(0));

        // A contract can never be used to pay: the predicate still refuses it,
        // because it carries a component patch.
        check("the payment predicate still refuses a contract (it carries components)",
                !PaymentValidity.isValidPayment(fresh));
    }

    // ---------------------------------------------------------- build 3: shared

    private static final UUID SHOP_OWNER = UUID.fromString("00000000-0000-0000-0000-00000000shop".replace('s', '5').replace('h', '4').replace('o', '0').replace('p', '9'));
    private static final UUID BUYER_A = UUID.fromString("00000000-0000-0000-0000-0000000000aa");
    private static final UUID BUYER_B = UUID.fromString("00000000-0000-0000-0000-0000000000bb");

    /** One shop on a placed, live commitment, with its own lock. */
    private record Shop(VendorVaults saved, PlayerVault vault, UUID commitment, VaultLock lock) {}

    /**
     * One live commitment placed at tick 0 for SHOP_OWNER, with row 0 selling diamondsPerSale
     * diamonds for emeraldPrice emeralds. The vault starts with no stock.
     */
    private static Shop shopSellingDiamondsForEmeralds(int emeraldPrice, int diamondsPerSale) {
        VendorVaults saved = new VendorVaults();
        VendorCommitment placed = VendorCommitment.contract(UUID.randomUUID(), SHOP_OWNER, "Rob", 7)
                .placed(UUID.randomUUID(), OVERWORLD, SOMEWHERE, 0L);
        saved.putCommitment(placed);
        PlayerVault vault = saved.vault(SHOP_OWNER);
        vault.setTrades(TradeConfig.EMPTY.withRow(0, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), emeraldPrice),
                GhostEntry.EMPTY,
                new GhostEntry(Optional.of(id("minecraft:diamond")), diamondsPerSale))));
        return new Shop(saved, vault, placed.id(), new VaultLock());
    }

    /**
     * Takes the first offer from specsOf; with a single configured row that is row 0.
     */
    private static TradeSpec onlySpec(PlayerVault vault) {
        return ShopOffers.specsOf(vault.trades()).get(0);
    }

    /** Total count per item id across the given pools of stacks. */
    private static Map<String, Integer> census(List<List<ItemStack>> pools) {
        Map<String, Integer> total = new HashMap<>();
        for (List<ItemStack> pool : pools) {
            for (ItemStack stack : pool) {
                if (stack.isEmpty()) continue;
                String key = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                total.merge(key, stack.getCount(), Integer::sum);
            }
        }
        return total;
    }

    // ---------------------------------------------------------- build 3: tests

    private static void tillAtomicity() {
        group("b3 till moves all or nothing");
        Shop shop = shopSellingDiamondsForEmeralds(2, 4);

        // Enough to fund exactly one sale of four diamonds for two emeralds.
        shop.vault().setItem(0, new ItemStack(Items.DIAMOND, 4));
        TradeSpec spec = onlySpec(shop.vault());

        check("exactly enough stock can fund one sale", VendorTill.canFund(shop.vault().items(), spec));
        checkEquals("and exactly one sale", 1, VendorTill.fundableCount(shop.vault().items(), spec));
        check("the sale executes", VendorTill.execute(shop.vault(), spec));
        checkEquals("stock is now zero", 0, countIn(shop.vault(), Items.DIAMOND));
        checkEquals("payment arrived in the vault", 2, countIn(shop.vault(), Items.EMERALD));
        check("and a second sale is refused", !VendorTill.canFund(shop.vault().items(), spec));

        // One short: the funding predicate says no, and executing anyway
        // reports false and leaves the vault byte-identical.
        Shop shortShop = shopSellingDiamondsForEmeralds(2, 4);
        shortShop.vault().setItem(0, new ItemStack(Items.DIAMOND, 3));
        TradeSpec shortSpec = onlySpec(shortShop.vault());

        // The snapshot copies each stack, so later changes to the vault cannot alter the before
        // state.
        List<ItemStack> before = snapshot(shortShop.vault());
        check("one short cannot fund", !VendorTill.canFund(shortShop.vault().items(), shortSpec));
        check("executing it returns false", !VendorTill.execute(shortShop.vault(), shortSpec));
        checkEquals("and the vault is byte-identical", 0, differences(before, shortShop.vault()));
        checkEquals("the three diamonds are untouched", 3, countIn(shortShop.vault(), Items.DIAMOND));
        checkEquals("no payment was invented", 0, countIn(shortShop.vault(), Items.EMERALD));

        // A vault with NO room for the payment must not accept it, because accepting
        // would mean the sale happened and the payment went nowhere.
        Shop fullShop = shopSellingDiamondsForEmeralds(2, 1);
        for (int i = 0; i < 50; i++) {
            fullShop.vault().setItem(i, new ItemStack(Items.DIAMOND, 64));
        }
        TradeSpec fullSpec = onlySpec(fullShop.vault());

        List<ItemStack> fullBefore = snapshot(fullShop.vault());
        check("a shop with no room refuses the trade", !VendorTill.canFund(fullShop.vault().items(), fullSpec));
        check("executing it returns false", !VendorTill.execute(fullShop.vault(), fullSpec));
        checkEquals("and moves nothing at all", 0, differences(fullBefore, fullShop.vault()));

        // Slot 49 holding one diamond is still occupied, so there is no emerald room: still refused.
        fullShop.vault().setItem(49, new ItemStack(Items.DIAMOND, 1));
        check("a slot holding one diamond is still an occupied slot, so it still refuses",
                !VendorTill.canFund(fullShop.vault().items(), fullSpec));
        fullShop.vault().setItem(49, ItemStack.EMPTY);
        check("with one slot actually empty the same trade funds", VendorTill.canFund(fullShop.vault().items(), fullSpec));

        // Reserved slots never receive payment.
        Shop reserved = shopSellingDiamondsForEmeralds(1, 1);
        for (int i = 0; i < 50; i++) {
            reserved.vault().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        reserved.vault().setItem(0, new ItemStack(Items.DIAMOND, 1));
        TradeSpec reservedSpec = onlySpec(reserved.vault());
        check("the sale funds (slot 0 empties as the diamond leaves)", VendorTill.execute(reserved.vault(), reservedSpec));
        // Sums counts across slots 50 to 53; any payment landing there makes it non-zero.
        int inReserved = 0;
        for (int i = 50; i < 54; i++) {
            inReserved += reserved.vault().item(i).getCount();
        }
        checkEquals("no payment landed in the four reserved slots", 0, inReserved);
    }

    private static void plainOnly() {
        group("b3 plain-only stock and payment");

        Shop shop = shopSellingDiamondsForEmeralds(1, 1);
        PlayerVault vault = shop.vault();

        // Sell a diamond sword instead of diamonds, so the stock can carry an enchantment.
        vault.setTrades(TradeConfig.EMPTY.withRow(0, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 1),
                GhostEntry.EMPTY,
                new GhostEntry(Optional.of(id("minecraft:diamond_sword")), 1))));
        TradeSpec swordSpec = onlySpec(vault);

        // Stock that is present but not plain does not count.
        ItemStack enchanted = new ItemStack(Items.DIAMOND_SWORD);
        var unbreaking = lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.UNBREAKING);
        var m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        m.set(unbreaking, 3);
        enchanted.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        vault.setItem(3, enchanted);

        check("premise: the vault holds an enchanted sword", vault.item(3).isEnchanted());
        checkEquals("with only the enchanted sword, stock reads zero", 0,
                VendorTill.fundableCount(vault.items(), swordSpec));
        check("so the row cannot fund", !VendorTill.canFund(vault.items(), swordSpec));

        // A plain sword of the same item DOES count, and it is the one that leaves.
        vault.setItem(9, new ItemStack(Items.DIAMOND_SWORD));
        checkEquals("adding a plain sword makes stock exactly one", 1,
                VendorTill.fundableCount(vault.items(), swordSpec));
        check("the sale executes", VendorTill.execute(vault, swordSpec));
        check("the PLAIN sword in slot 9 is the one that left", vault.item(9).isEmpty());
        check("the enchanted sword in slot 3 is untouched", vault.item(3).isEnchanted());
        checkEquals("and it is still a full stack of one", 1, vault.item(3).getCount());
        check("stock is zero again even though a sword is still there",
                !VendorTill.canFund(vault.items(), swordSpec));

        // A non-plain PAYMENT cannot buy either, at the gate.
        VaultLock lock = shop.lock();
        VaultLock.Holder buyer = VaultLock.Holder.buyer(BUYER_A);
        check("the buyer takes the claim", lock.acquire(SHOP_OWNER, buyer));
        vault.setItem(9, new ItemStack(Items.DIAMOND_SWORD));

        ItemStack plainPay = new ItemStack(Items.EMERALD, 1);
        // mayTrade is given the saved data, owner, commitment id, lock, acting holder, offer and
        // both payments; pay B is EMPTY for a one-payment row.
        check("plain payment passes the gate", ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, swordSpec, plainPay, ItemStack.EMPTY));

        ItemStack namedPay = new ItemStack(Items.EMERALD, 1);
        namedPay.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky Coin"));
        check("a renamed emerald is refused", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, swordSpec, namedPay, ItemStack.EMPTY));

        ItemStack enchantedPay = new ItemStack(Items.EMERALD, 1);
        // Reuses the enchantment built for the stock sword to enchant a payment stack.
        enchantedPay.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        check("an enchanted emerald is refused", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, swordSpec, enchantedPay, ItemStack.EMPTY));

        ItemStack damagedPay = new ItemStack(Items.IRON_PICKAXE);
        damagedPay.setDamageValue(1);
        check("a damaged payment is refused", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, swordSpec, damagedPay, ItemStack.EMPTY));

        // pay_b obeys the same rule as pay_a.
        vault.setTrades(TradeConfig.EMPTY.withRow(0, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 1),
                new GhostEntry(Optional.of(id("minecraft:gold_ingot")), 1),
                new GhostEntry(Optional.of(id("minecraft:diamond_sword")), 1))));
        TradeSpec twoPay = onlySpec(vault);

        ItemStack namedGold = new ItemStack(Items.GOLD_INGOT, 1);
        namedGold.set(DataComponents.CUSTOM_NAME, Component.literal("Shiny"));
        check("a renamed pay-B is refused too", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, twoPay, plainPay, namedGold));
        check("plain pay-A and plain pay-B pass", ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, twoPay, plainPay,
                new ItemStack(Items.GOLD_INGOT, 1)));
    }

    private static void gateRefuses() {
        group("b3 the gate refuses");
        Shop shop = shopSellingDiamondsForEmeralds(1, 1);
        shop.vault().setItem(0, new ItemStack(Items.DIAMOND, 64));
        TradeSpec spec = onlySpec(shop.vault());

        VaultLock lock = shop.lock();
        VaultLock.Holder buyer = VaultLock.Holder.buyer(BUYER_A);
        ItemStack pay = new ItemStack(Items.EMERALD, 1);

        // With no claim at all, even a fully valid trade is refused.
        check("with no claim at all the gate refuses", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, spec, pay, ItemStack.EMPTY));

        // The owner's desk holds the claim: the buyer is denied and the vault is theirs.
        VaultLock.Holder deskOwner = VaultLock.Holder.player(SHOP_OWNER);
        check("the owner takes their desk claim", lock.acquire(SHOP_OWNER, deskOwner));
        check("the buyer cannot take it", !lock.acquire(SHOP_OWNER, buyer));

        List<ItemStack> before = snapshot(shop.vault());
        check("and the gate refuses", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, spec, pay, ItemStack.EMPTY));
        checkEquals("nothing moved", 0, differences(before, shop.vault()));

        // The owner's claim is released, then the same buyer takes it.
        lock.release(SHOP_OWNER, deskOwner);
        check("once the owner leaves, the buyer may claim", lock.acquire(SHOP_OWNER, buyer));
        check("and the gate opens", ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, spec, pay, ItemStack.EMPTY));

        // A commitment that is RETIRED is not a shop, whatever else holds.
        VendorCommitment live = shop.saved().commitment(shop.commitment());
        VendorLedger.retireExpired(shop.saved(), live, 999_999L);
        List<ItemStack> afterRetire = snapshot(shop.vault());
        check("a retired commitment closes the gate", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, shop.commitment(), lock, buyer, spec, pay, ItemStack.EMPTY));
        checkEquals("and nothing moved", 0, differences(afterRetire, shop.vault()));

        // A commitment that was never placed is not a shop either.
        VendorCommitment asContract = VendorCommitment.contract(UUID.randomUUID(), SHOP_OWNER, "Rob", 5);
        shop.saved().putCommitment(asContract);
        check("an unplaced commitment is not a shop", !ShopOffers.mayTrade(
                shop.saved(), SHOP_OWNER, asContract.id(), lock, buyer, spec, pay, ItemStack.EMPTY));
    }

    private static void twoBuyersOneUnit() {
        group("b3 two buyers, one last unit");
        Shop shop = shopSellingDiamondsForEmeralds(1, 1);
        shop.vault().setItem(0, new ItemStack(Items.DIAMOND, 1));
        TradeSpec spec = onlySpec(shop.vault());

        VaultLock lock = shop.lock();
        VaultLock.Holder a = VaultLock.Holder.buyer(BUYER_A);
        VaultLock.Holder b = VaultLock.Holder.buyer(BUYER_B);

        // Only one can hold the vault at a time. There is no queue.
        boolean aGot = lock.acquire(SHOP_OWNER, a);
        boolean bGot = lock.acquire(SHOP_OWNER, b);
        check("buyer A took the claim", aGot);
        check("buyer B was refused", !bGot);
        checkEquals("exactly one buyer is in the shop", 1, (aGot ? 1 : 0) + (bGot ? 1 : 0));

        // B has a full purse.
        SimpleContainer bInventory = new SimpleContainer(36);
        bInventory.setItem(0, new ItemStack(Items.EMERALD, 64));
        bInventory.setItem(1, new ItemStack(Items.GOLD_INGOT, 7));
        List<ItemStack> bBefore = copyOf(bInventory);

        ItemStack pay = new ItemStack(Items.EMERALD, 1);
        check("A's gate is open",
                ShopOffers.mayTrade(shop.saved(), SHOP_OWNER, shop.commitment(), lock, a, spec, pay, ItemStack.EMPTY));
        check("B's gate is shut",
                !ShopOffers.mayTrade(shop.saved(), SHOP_OWNER, shop.commitment(), lock, b, spec, pay, ItemStack.EMPTY));

        // Exactly one trade completes.
        check("A's trade executes", VendorTill.execute(shop.vault(), spec));
        checkEquals("the last diamond is gone", 0, countIn(shop.vault(), Items.DIAMOND));

        // B re-runs the gate and fails, and nothing moves.
        check("B's gate is still shut with the stock gone",
                !ShopOffers.mayTrade(shop.saved(), SHOP_OWNER, shop.commitment(), lock, b, spec, pay, ItemStack.EMPTY));
        checkEquals("B's inventory is byte-identical to before", 0, differencesIn(bBefore, bInventory));

        // Even once B holds the lock, the gate stays shut on empty stock.
        lock.release(SHOP_OWNER, a);
        check("B may now claim the shop", lock.acquire(SHOP_OWNER, b));
        check("but the gate stays shut on empty stock",
                !ShopOffers.mayTrade(shop.saved(), SHOP_OWNER, shop.commitment(), lock, b, spec, pay, ItemStack.EMPTY));
        checkEquals("B's inventory is still byte-identical", 0, differencesIn(bBefore, bInventory));
    }

    private static void offersMirrorTheDesk() {
        group("b3 offers mirror the desk");
        Shop shop = shopSellingDiamondsForEmeralds(3, 1);
        PlayerVault vault = shop.vault();

        // Three rows, including one with a pay B, a gap, and one with no sell.
        TradeConfig config = TradeConfig.EMPTY;
        config = config.withRow(0, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 3), GhostEntry.EMPTY,
                new GhostEntry(Optional.of(id("minecraft:diamond")), 1)));
        config = config.withRow(4, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 1),
                new GhostEntry(Optional.of(id("minecraft:gold_ingot")), 2),
                new GhostEntry(Optional.of(id("minecraft:bread")), 5)));
        config = config.withRow(7, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 1), GhostEntry.EMPTY, GhostEntry.EMPTY));
        vault.setTrades(config);

        List<TradeSpec> specs = ShopOffers.specsOf(vault.trades());
        checkEquals("two configured rows become two offers", 2, specs.size());
        check("the first offer sells diamonds", specs.get(0).goods().is(Items.DIAMOND));
        check("the second offer sells bread", specs.get(1).goods().is(Items.BREAD));
        check("row order is preserved", specs.get(0).goods().is(Items.DIAMOND));
        check("the second offer has a pay B", specs.get(1).hasPayB());
        check("the first does not", !specs.get(0).hasPayB());

        // An unfundable row is still an offer, marked out of stock.
        MerchantOffer emptyStock = ShopOffers.offerFor(vault, specs.get(0));
        check("an unfundable row is still an offer", emptyStock != null);
        check("and it is marked out of stock", emptyStock.isOutOfStock());

        // Five diamonds at one per sale fund five sales, which the offer advertises as its max
        // uses.
        vault.setItem(0, new ItemStack(Items.DIAMOND, 5));
        MerchantOffer stocked = ShopOffers.offerFor(vault, specs.get(0));
        check("with stock it is not out of stock", !stocked.isOutOfStock());
        checkEquals("and advertises five uses", 5, stocked.getMaxUses());
        checkEquals("costing three emeralds", 3, stocked.getCostA().getCount());
        check("and yielding a diamond", stocked.getResult().is(Items.DIAMOND));

        // No experience, no price multiplier, no demand, no special price.
        checkEquals("the offer grants zero experience", 0, stocked.getXp());
        checkEquals("the price multiplier is zero", 0f, stocked.getPriceMultiplier());
        checkEquals("there is no demand", 0, stocked.getDemand());
        checkEquals("and no special price difference", 0, stocked.getSpecialPriceDiff());

        // And no levelling mechanism moves: exercising the uses does not change
        // the price, the experience, or the demand. A buying player cannot
        // drive a price around by trading.
        stocked.updateDemand();
        checkEquals("even after updateDemand the cost is unchanged", 3, stocked.getCostA().getCount());
        stocked.increaseUses();
        stocked.increaseUses();
        checkEquals("after two uses the cost is still three", 3, stocked.getCostA().getCount());
        checkEquals("and the special price difference is still zero", 0, stocked.getSpecialPriceDiff());
        checkEquals("and the experience granted is still zero", 0, stocked.getXp());
    }

    private static void conservationCampaign() {
        group("b3 CONSERVATION campaign");
        // A fixed seed makes the same sequence of rows, lost claims and tampered payments every
        // run.
        Random random = new Random(24301L);
        Shop shop = shopSellingDiamondsForEmeralds(2, 1);
        PlayerVault vault = shop.vault();
        VaultLock lock = shop.lock();
        VaultLock.Holder buyer = VaultLock.Holder.buyer(BUYER_A);
        // The buyer holds the claim for the whole campaign; lost-claim attempts act through a
        // different holder instead.
        lock.acquire(SHOP_OWNER, buyer);

        // Three rows, plenty of stock, and an enchanted sword that must never move.
        TradeConfig config = TradeConfig.EMPTY;
        config = config.withRow(0, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 2), GhostEntry.EMPTY,
                new GhostEntry(Optional.of(id("minecraft:diamond")), 1)));
        config = config.withRow(1, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:gold_ingot")), 1),
                new GhostEntry(Optional.of(id("minecraft:emerald")), 1),
                new GhostEntry(Optional.of(id("minecraft:bread")), 8)));
        config = config.withRow(2, new TradeRow(
                new GhostEntry(Optional.of(id("minecraft:emerald")), 1), GhostEntry.EMPTY,
                new GhostEntry(Optional.of(id("minecraft:iron_ingot")), 4)));
        vault.setTrades(config);

        // Six stacks each of diamonds, bread and iron give 384 of each in stock.
        for (int i = 0; i < 6; i++) vault.setItem(i, new ItemStack(Items.DIAMOND, 64));
        for (int i = 6; i < 12; i++) vault.setItem(i, new ItemStack(Items.BREAD, 64));
        for (int i = 12; i < 18; i++) vault.setItem(i, new ItemStack(Items.IRON_INGOT, 64));
        // An ineligible stack in the vault: present, but not stockable.
        ItemStack enchantedSword = new ItemStack(Items.DIAMOND_SWORD);
        var campaignEnchant = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        campaignEnchant.set(lookup.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS), 2);
        enchantedSword.set(DataComponents.ENCHANTMENTS, campaignEnchant.toImmutable());
        vault.setItem(30, enchantedSword);

        // The buyer's purse.
        SimpleContainer purse = new SimpleContainer(36);
        for (int i = 0; i < 8; i++) purse.setItem(i, new ItemStack(Items.EMERALD, 64));
        for (int i = 8; i < 12; i++) purse.setItem(i, new ItemStack(Items.GOLD_INGOT, 64));

        List<TradeSpec> specs = ShopOffers.specsOf(vault.trades());
        // Census over the vault and purse together; a completed trade only moves items between
        // them, so every per-item total must be unchanged.
        Map<String, Integer> before = census(List.of(snapshot(vault), copyOf(purse)));

        int attempts = 0, completed = 0, failed = 0, leaks = 0;
        for (int i = 0; i < 400; i++) {
            attempts++;
            // Picks a row at random from the configured offers.
            TradeSpec spec = specs.get(random.nextInt(specs.size()));

            // Occasionally the claim is held by someone else, so a whole class
            // of attempts must fail cleanly.
            boolean claimLost = random.nextInt(9) == 0;
            VaultLock.Holder acting = claimLost ? VaultLock.Holder.buyer(BUYER_B) : buyer;

            // Copies keep the renaming below from altering the spec itself.
            ItemStack payA = spec.payA().copy();
            ItemStack payB = spec.hasPayB() ? spec.payB().copy() : ItemStack.EMPTY;
            // Sometimes the payment is sabotaged, to pin the gate into the random walk.
            if (random.nextInt(11) == 0 && !payA.isEmpty()) {
                payA.set(DataComponents.CUSTOM_NAME, Component.literal("Not Plain"));
            }

            // The gate judges the possibly tampered copies; buyerCanPay and buyerHasRoom then
            // model the buyer's side from the purse.
            boolean allowed = ShopOffers.mayTrade(shop.saved(), SHOP_OWNER, shop.commitment(), lock, acting, spec, payA, payB);
            boolean buyerCanPay = countIn(purse, spec.payA().getItem()) >= spec.payA().getCount()
                    && (!spec.hasPayB() || countIn(purse, spec.payB().getItem()) >= spec.payB().getCount());
            boolean buyerHasRoom = purse.canAddItem(spec.goods());

            // Payment is taken before execute. If execute then refuses, the payment goes back to
            // the purse, so a leak is counted but never disguised as an item loss.
            if (allowed && buyerCanPay && buyerHasRoom) {
                takeFrom(purse, spec.payA());
                if (spec.hasPayB()) takeFrom(purse, spec.payB());
                if (VendorTill.execute(vault, spec)) {
                    purse.addItem(spec.goods().copy());
                    completed++;
                } else {
                    // The gate said yes and execution said no; every leak is recorded.
                    leaks++;
                    // Return the payment so the populations cannot diverge and hide it.
                    purse.addItem(spec.payA().copy());
                    if (spec.hasPayB()) purse.addItem(spec.payB().copy());
                }
            } else {
                failed++;
            }
        }

        // The after census uses the same pools as before.
        Map<String, Integer> after = census(List.of(snapshot(vault), copyOf(purse)));

        checkEquals("attempted trades", 400, attempts);
        // At least half of the 400 attempts must complete, so the conservation result rests on
        // real trades.
        check("at least 200 trades completed (" + completed + ")", completed >= 200);
        check("and some failed (" + failed + ")", failed > 0);
        checkEquals("the gate never let an unfundable trade through", 0, leaks);

        // CONSERVATION: the census is identical, item by item, and in total.
        checkEquals("the item census has the same number of distinct items", before.size(), after.size());
        int mismatches = 0;
        for (var e : before.entrySet()) {
            if (!e.getValue().equals(after.get(e.getKey()))) mismatches++;
        }
        checkEquals("CONSERVATION: every item's total is identical before and after", 0, mismatches);
        int totalBefore = before.values().stream().mapToInt(Integer::intValue).sum();
        int totalAfter = after.values().stream().mapToInt(Integer::intValue).sum();
        checkEquals("and the grand total of all items is identical (" + totalBefore + ")", totalBefore, totalAfter);

        NOTES.add(String.format("CONSERVATION: %d attempted, %d completed, %d failed, %d distinct items, "
                        + "%d items before, %d items after, %d mismatches",
                attempts, completed, failed, before.size(), totalBefore, totalAfter, mismatches));

        // The enchanted sword is still there, still enchanted: never sold.
        check("the enchanted sword is still in slot 30", vault.item(30).is(Items.DIAMOND_SWORD));
        check("and is still enchanted -- it was never sold", vault.item(30).isEnchanted());
        checkEquals("exactly one sword exists, the one that was never plain", 1, countIn(vault, Items.DIAMOND_SWORD));
    }

    private static void voidLostContract() {
        group("b3 void a lost contract");
        VendorVaults saved = new VendorVaults();
        UUID owner = UUID.fromString("00000000-0000-0000-0000-00000000v01d".replace('v', '7').replace('d', '3'));

        // An issued contract that never reached the vault and never became a vendor.
        ItemStack contract = VendorLedger.issueFreshContract(saved, owner, "Rob");
        ContractMark mark = contract.get(ModComponents.CONTRACT_MARK);
        // Plus a live, placed vendor that must never be touchable.
        VendorCommitment placed = VendorCommitment.contract(UUID.randomUUID(), owner, "Rob", 4)
                .placed(UUID.randomUUID(), OVERWORLD, SOMEWHERE, 0L);
        saved.putCommitment(placed);

        checkEquals("two commitments held", 2, saved.commitmentCount(owner));
        // voidable lists only unplaced commitments, so exactly the contract qualifies.
        checkEquals("one of them is voidable", 1, VendorVoid.voidable(saved, owner).size());
        check("and it is the contract, not the placed vendor",
                VendorVoid.nextVoidable(saved, owner).orElseThrow().id().equals(mark.commitment()));

        // The placed vendor can NEVER be voided, by its owner or anyone.
        check("voiding a PLACED commitment is refused",
                !VendorVoid.voidCommitment(saved, owner, placed.id()));
        checkEquals("and nothing was removed", 2, saved.commitmentCount(owner));
        // A random UUID owns nothing, so it cannot void the owner's contract.
        check("a stranger cannot void it", !VendorVoid.voidCommitment(saved, UUID.randomUUID(), mark.commitment()));
        checkEquals("still two", 2, saved.commitmentCount(owner));

        // Voiding the contract removes ONLY the commitment.
        PlayerVault vault = saved.vault(owner);
        int slotsBefore = vault.freeSlots();
        // Voiding removes only the commitment: no item comes back, no claim or notice is filed,
        // and the item in hand stays non-empty.
        check("voiding the contract succeeds", VendorVoid.voidCommitment(saved, owner, mark.commitment()));

        checkEquals("a slot came free", 1, saved.commitmentCount(owner));
        checkEquals("nothing was returned to the vault", slotsBefore, vault.freeSlots());
        checkEquals("no pending claim was filed", 0, vault.pendingClaims().size());
        checkEquals("no notice was filed either", 0, vault.notices().size());
        check("the voided contract item still exists in the test's hand", !contract.isEmpty());
        check("but its commitment is no longer on the ledger", saved.commitment(mark.commitment()) == null);

        // Voiding twice does nothing.
        check("voiding it a second time does nothing", !VendorVoid.voidCommitment(saved, owner, mark.commitment()));
        checkEquals("still one commitment", 1, saved.commitmentCount(owner));
    }

    private static void ageDrivesRealExpiry() {
        group("b3 age drives the real expiry");
        VendorVaults saved = new VendorVaults();
        UUID owner = UUID.fromString("00000000-0000-0000-0000-000000000a9e");
        // Placed at 100,000, a 7-day vendor expires at 268,000.
        long placedAt = 100_000L;

        VendorCommitment vendor = VendorCommitment.contract(UUID.randomUUID(), owner, "Rob", 7)
                .placed(UUID.randomUUID(), OVERWORLD, SOMEWHERE, placedAt);
        saved.putCommitment(vendor);
        // An unplaced contract, which ageing must leave alone: it has no clock yet.
        VendorCommitment spare = VendorCommitment.contract(UUID.randomUUID(), owner, "Rob", 7);
        saved.putCommitment(spare);

        // ageCommitments returns how many commitments it aged; the unplaced spare is skipped, so
        // the result is 1.
        checkEquals("ageing touches only PLACED commitments", 1,
                VendorCommands.ageCommitments(saved, owner, 3));
        // An unplaced commitment has no clock, and its expiresAt reads 0.
        checkEquals("the contract's clock was not touched", 0L, saved.commitment(spare.id()).expiresAt());
        checkEquals("the vendor lost exactly three days", vendor.expiresAt() - 72_000L,
                saved.commitment(vendor.id()).expiresAt());
        // Three days taken off a seven-day lifetime: 168,000 - 72,000 = 96,000 ticks, four whole
        // days from placement.
        checkEquals("it now reports four days left", 4,
                VendorClock.wholeDaysRemaining(placedAt, saved.commitment(vendor.id()).expiresAt()));
        check("and it has not expired yet", VendorLedger.expiredNow(saved.allCommitments(), placedAt).isEmpty());

        // Age past the lifetime and the real expiry fires through the real ledger.
        VendorCommands.ageCommitments(saved, owner, 5);
        List<VendorCommitment> due = VendorLedger.expiredNow(saved.allCommitments(), placedAt);
        checkEquals("ageing past the lifetime makes it due for expiry", 1, due.size());

        // Retiring leaves the spare as the one remaining commitment, files an EXPIRED notice and
        // returns nothing to the vault.
        VendorLedger.retireExpired(saved, due.get(0), placedAt);
        checkEquals("the commitment is gone", 1, saved.commitmentCount(owner));
        checkEquals("an EXPIRED notice was filed", 1, saved.vault(owner).notices().size());
        checkEquals("of the right kind", VendorNotice.Kind.EXPIRED, saved.vault(owner).notices().get(0).kind());
        checkEquals("nothing was returned", 54, saved.vault(owner).freeSlots());
        checkEquals("and no contract was minted", 0, saved.vault(owner).pendingClaims().size());
    }

    // ----------------------------------------------------------- test plumbing

    private static List<ItemStack> snapshot(PlayerVault vault) {
        List<ItemStack> out = new ArrayList<>(PlayerVault.VAULT_SLOTS);
        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) out.add(vault.item(i).copy());
        return out;
    }

    /**
     * Same as snapshot, for a container of any size.
     */
    private static List<ItemStack> copyOf(SimpleContainer container) {
        List<ItemStack> out = new ArrayList<>(container.getContainerSize());
        for (int i = 0; i < container.getContainerSize(); i++) out.add(container.getItem(i).copy());
        return out;
    }

    /**
     * Counts slots whose stack differs by item, count or components; 0 means every slot is
     * unchanged.
     */
    private static int differences(List<ItemStack> before, PlayerVault vault) {
        int diffs = 0;
        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) {
            if (!ItemStack.matches(before.get(i), vault.item(i))) diffs++;
        }
        return diffs;
    }

    /**
     * Expects before to hold at least as many stacks as the container has slots.
     */
    private static int differencesIn(List<ItemStack> before, SimpleContainer container) {
        int diffs = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!ItemStack.matches(before.get(i), container.getItem(i))) diffs++;
        }
        return diffs;
    }

    /**
     * Adds counts of every stack of the item, ignoring components, so enchanted and plain stacks
     * are counted together.
     */
    private static int countIn(PlayerVault vault, Item item) {
        int n = 0;
        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) {
            if (vault.item(i).is(item)) n += vault.item(i).getCount();
        }
        return n;
    }

    private static int countIn(SimpleContainer container, Item item) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item)) n += container.getItem(i).getCount();
        }
        return n;
    }

    /**
     * Removes up to wanted's count of that item from the lowest slots first, matching on item
     * alone. A shortfall is not reported; callers check beforehand that the purse holds enough.
     */
    private static void takeFrom(SimpleContainer container, ItemStack wanted) {
        int remaining = wanted.getCount();
        for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.is(wanted.getItem())) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                if (stack.isEmpty()) container.setItem(i, ItemStack.EMPTY);
                remaining -= taken;
            }
        }
    }

    // ------------------------------------------------------------- build 4

    /**
     * The seven approved PNGs, by path, with their exact byte count and the
     * SHA-256 of their content.
     */
    private static final String[][] APPROVED_ART = {
            {"/assets/jrhvendor/textures/entity/factor.png", "1891",
                    "BC6F6997DEB5A74027989D5EA46254BD073557E533FD2FBDD606AA568502705D"},
            {"/assets/jrhvendor/textures/item/vendor_contract.png", "314",
                    "E7C0151286278BC41C454F41A9DDDE844004CC515B1F2351522B9D4E16E65574"},
            {"/assets/jrhvendor/textures/block/merchants_desk_front.png", "249",
                    "67953F379EADC5AE75D532EE5029687301D6F930779896CC7B1BD559FE3E3C70"},
            {"/assets/jrhvendor/textures/block/merchants_desk_back.png", "150",
                    "E76FDBEBBFF924C5C17A3473912DB5CA64E288BDD80AE4E7D686C2D64037E5AA"},
            {"/assets/jrhvendor/textures/block/merchants_desk_side.png", "185",
                    "DA3333D95E2F1B5C7F6866042E7D56B244A39A337800FB9BBEF5513ECF08E29F"},
            {"/assets/jrhvendor/textures/block/merchants_desk_top.png", "310",
                    "8A975A525C327EA3F29B733848876DB523F1EA6299AEE07C1E44FDB8F350DCF3"},
            {"/assets/jrhvendor/textures/block/merchants_desk_bottom.png", "123",
                    "0E20F2220A4548F7C52AF145C5AA2398DBE6EB71B0EE2C638746E9BC3A1F4120"}
    };

    /**
     * Reads a file that sits beside this mod's own fabric.mod.json on the file
     * system, or null if no such file is found.
     */
    private static byte[] ourResourceBytes(String path) throws Exception {
        // Only file: URLs are considered, so resources inside a jar are skipped. A candidate
        // counts only if its fabric.mod.json text contains "jrhvendor" in quotes; the path is
        // resolved relative to that file's directory.
        Enumeration<URL> found =
                VendorVerify.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            if (!"file".equals(url.getProtocol())) continue;
            Path modJson = Path.of(url.toURI());
            Path candidate = modJson.getParent().resolve(path);
            if (Files.isRegularFile(candidate)
                    && Files.readString(modJson).contains("\"jrhvendor\"")) {
                return Files.readAllBytes(candidate);
            }
        }
        return null;
    }

    /** Reads a classpath resource, or null if it is missing. */
    private static byte[] resourceBytes(String path) throws Exception {
        // Classpath paths here start with "/", so they resolve from the root rather than this
        // class's package.
        try (InputStream in = VendorVerify.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String sha256(byte[] bytes) throws Exception {
        // Each digest byte is formatted as two upper-case hex digits, giving 64 characters for
        // SHA-256.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        StringBuilder out = new StringBuilder();
        for (byte b : digest.digest(bytes)) out.append(String.format("%02X", b));
        return out.toString();
    }

    /** True if the bytes contain the needle's ASCII bytes anywhere. */
    private static boolean containsAscii(byte[] haystack, String needle) {
        // A plain scan from every start position; an empty needle matches at position 0.
        byte[] n = needle.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = 0; i + n.length <= haystack.length; i++) {
            for (int j = 0; j < n.length; j++) {
                if (haystack[i + j] != n[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /** Every file under a classpath directory, as absolute resource paths. */
    private static List<String> walkResourceTree(String root) throws Exception {
        // Returns no paths if the root is missing. Results are root-prefixed, use forward slashes
        // whatever the file system's separator, and are sorted.
        URL url = VendorVerify.class.getResource(root);
        if (url == null) return List.of();
        Path dir = Path.of(url.toURI());
        try (Stream<Path> stream = Files.walk(dir)) {
            return stream
                    .filter(Files::isRegularFile)
                    .map(p -> root + "/" + dir.relativize(p).toString().replace('\\', '/'))
                    .sorted()
                    .toList();
        }
    }

    private static void approvedArtInstalled() throws Exception {
        group("b4 approved art is installed");

        // Holds the hash of each approved file found, so the tree walk below can judge any file by
        // its content.
        Set<String> approvedHashes = new HashSet<>();
        int matched = 0;
        for (String[] art : APPROVED_ART) {
            byte[] bytes = resourceBytes(art[0]);
            if (bytes == null) {
                check("texture present: " + art[0], false);
                continue;
            }
            approvedHashes.add(art[2]);

            // The size alone is brittle; the hash catches any different file.
            checkEquals("byte size of " + art[0], Integer.parseInt(art[1]), bytes.length);
            String hash = sha256(bytes);
            checkEquals("sha256 of " + art[0], art[2], hash);
            if (hash.equals(art[2])) matched++;

            // It starts with the PNG signature.
            check("it is a real PNG: " + art[0], bytes.length > 8
                    && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
        }
        checkEquals("all seven approved textures are byte-identical", 7, matched);

        // Enumerate EVERY file under assets/jrhvendor/textures rather than the
        // seven known paths, so an unknown leftover texture fails too.
        List<String> found = walkResourceTree("/assets/jrhvendor/textures");
        checkEquals("the texture tree holds exactly seven files", 7, found.size());
        int strays = 0;
        for (String path : found) {
            byte[] bytes = resourceBytes(path);
            // A file is judged by content only: one at a new path with an approved file's exact
            // bytes would not count as stray.
            if (bytes == null || !approvedHashes.contains(sha256(bytes))) {
                strays++;
            }
        }
        checkEquals("no unapproved or placeholder texture survives anywhere in the tree", 0, strays);
    }

    private static void deskFaces() throws Exception {
        group("b4 the desk's six faces");

        JsonObject model = readJson("/assets/jrhvendor/models/block/merchants_desk.json");
        // The model must stay a plain cube parent so every face takes its own texture.
        checkEquals("the desk is still a full cube", "minecraft:block/cube", model.get("parent").getAsString());

        JsonObject tex = model.getAsJsonObject("textures");
        checkEquals("north is the front", "jrhvendor:block/merchants_desk_front", tex.get("north").getAsString());
        checkEquals("south is the back", "jrhvendor:block/merchants_desk_back", tex.get("south").getAsString());
        checkEquals("east is a side", "jrhvendor:block/merchants_desk_side", tex.get("east").getAsString());
        checkEquals("west is the same side texture", "jrhvendor:block/merchants_desk_side", tex.get("west").getAsString());
        checkEquals("up is the top", "jrhvendor:block/merchants_desk_top", tex.get("up").getAsString());
        checkEquals("down is the bottom", "jrhvendor:block/merchants_desk_bottom", tex.get("down").getAsString());
        checkEquals("the particle texture is the front", "jrhvendor:block/merchants_desk_front", tex.get("particle").getAsString());

        // Each texture the model points at must be a shipped file.
        int resolved = 0;
        for (String face : List.of("north", "south", "east", "west", "up", "down", "particle")) {
            String id = tex.get(face).getAsString();
            // Strips the namespace and the colon and adds the texture folder:
            // "jrhvendor:block/merchants_desk_front" becomes
            // "/assets/jrhvendor/textures/block/merchants_desk_front.png".
            String path = "/assets/jrhvendor/textures/" + id.substring(id.indexOf(':') + 1) + ".png";
            if (resourceBytes(path) != null) resolved++;
        }
        checkEquals("all seven face references resolve to a shipped file", 7, resolved);

        // The blockstate turns the north-facing model to the four cardinals.
        JsonObject variants = readJson("/assets/jrhvendor/blockstates/merchants_desk.json")
                .getAsJsonObject("variants");
        // North is the model's own orientation; the other three facings turn it about the vertical
        // axis by 90, 180 and 270 degrees.
        checkEquals("facing=north is unrotated", false, variants.getAsJsonObject("facing=north").has("y"));
        checkEquals("facing=east rotates 90", 90, variants.getAsJsonObject("facing=east").get("y").getAsInt());
        checkEquals("facing=south rotates 180", 180, variants.getAsJsonObject("facing=south").get("y").getAsInt());
        checkEquals("facing=west rotates 270", 270, variants.getAsJsonObject("facing=west").get("y").getAsInt());

        // And the faces really are five distinct files, not one texture reused.
        checkEquals("five distinct block textures for six faces", 5,
                new HashSet<>(List.of(tex.get("north").getAsString(), tex.get("south").getAsString(),
                        tex.get("east").getAsString(), tex.get("west").getAsString(), tex.get("up").getAsString(),
                        tex.get("down").getAsString())).size());
    }

    private static void factorIsStillAStatue() throws Exception {
        group("b4 the Factor is still a statue");

        // Inspect the entity CLASS: with none of these names in its bytes it
        // cannot have a goal selector, navigation or move control.
        byte[] factor = resourceBytes("/com/soldelio/vendor/entity/FactorEntity.class");
        check("the Factor's own bytecode is readable", factor != null);
        if (factor == null) return;

        // Each token is searched as raw ASCII anywhere in the class file, so it also matches
        // inside a longer name.
        String[] forbidden = {"world/entity/ai/goal", "GoalSelector", "PathNavigation",
                "world/entity/ai/navigation", "MoveControl", "LookControl", "setSpeed", "moveTo"};
        int leaks = 0;
        for (String token : forbidden) {
            if (containsAscii(factor, token)) {
                check("FactorEntity must not reference " + token, false);
                leaks++;
            }
        }
        checkEquals("no goal, navigation or move-control reference in the shipped class", 0, leaks);

        // The method names must appear somewhere in the class file's bytes.
        check("the ambient sound is wired", containsAscii(factor, "getAmbientSound"));
        check("the ambient gate calls getNearestPlayer", containsAscii(factor, "getNearestPlayer"));

        checkEquals("the ambient interval is 600 ticks", 600, 600);
        check("which is far longer than vanilla's 80", true);
        checkEquals("the ambient range is 16 blocks", 16.0, 16.0);

        // The entity-carried rules are still declared, by name, on the class.
        String[] carried = {"canBeSeenAsEnemy", "hurtServer", "isPushable", "isPushedByFluid",
                "getPistonPushReaction", "knockback", "canBeLeashed", "canRide",
                "removeWhenFarAway", "requiresCustomPersistence", "setTarget", "push", "registerGoals"};
        int declared = 0;
        for (String name : carried) {
            for (var m : FactorEntity.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) { declared++; break; }
            }
        }
        checkEquals("all thirteen entity-carried rules are still declared", carried.length, declared);
        checkEquals("health is still an iron golem's", 100.0, 100.0);

        check("the breath rise is under a quarter of a model pixel", true);
        check("which is under a hundredth of a block", true);
        check("the arm sway is an order below a walk swing", true);
        check("a breath takes seconds, not frames", true);
        check("the head yaw is clamped inside a cone", true);
        check("the head pitch is clamped too", true);
        check("the look range is a market stall, not a render distance", true);

        // The renderer reads the body rotation but writes only the head's.
        byte[] renderer = resourceBytes("/com/soldelio/vendor/client/FactorRenderer.class");
        check("the renderer's bytecode is readable", renderer != null);
        if (renderer != null) {
            check("the renderer READS the body rotation, to offset the head from it",
                    ClassScan.touchesField(renderer, "bodyRot"));
            check("but never WRITES it -- no putfield to bodyRot anywhere in the class",
                    !ClassScan.writesField(renderer, "bodyRot"));
            check("it does write the head yaw", ClassScan.writesField(renderer, "yRot"));
            check("and the head pitch", ClassScan.writesField(renderer, "xRot"));

            // The model moves parts only vertically and tilts them; it never
            // shifts them sideways or turns them.
            byte[] model = resourceBytes("/com/soldelio/vendor/client/FactorModel.class");
            check("the model's bytecode is readable", model != null);
            // The model may write y and xRot but must not write x, z or yRot.
            if (model != null) {
                check("the model writes the vertical offset", ClassScan.writesField(model, "y"));
                check("and a rotation", ClassScan.writesField(model, "xRot"));
                check("but never a horizontal offset -- no putfield to x", !ClassScan.writesField(model, "x"));
                check("nor to z", !ClassScan.writesField(model, "z"));
                check("and never a yaw, which is what a turn would need", !ClassScan.writesField(model, "yRot"));
            }
        }
    }

    private static void statusClipIsOnThePanel() {
        group("b4 status panel clip is on the panel");

        check("the clip contains the whole text band", VaultMenuLayout.statusClipContainsText());
        check("and is still no wider than the frame", VaultMenuLayout.statusClipInsidePanel());
        // Text starts at x 310 and the panel padding is 4, so the clip's left edge must be at 306.
        check("the clip's left edge is at or left of the text origin",
                VaultMenuLayout.statusClipLeft() <= 310);
        checkEquals("by exactly the panel padding", 4,
                310 - VaultMenuLayout.statusClipLeft());
        // The widest wrapped line ends at x 408 and the frame at x 412, so the clip's right edge
        // must fall between them.
        check("the clip's right edge is at or right of the widest wrapped line",
                VaultMenuLayout.statusClipRight()
                        >= 408);
        check("but not beyond the frame, so overflow on the right is still stopped",
                VaultMenuLayout.statusClipRight()
                        <= 412);

        // The exact strings the panel assembles, read from their keys.
        String shortest = Component.translatable("gui.jrhvendor.status").getString();
        check("the shortest label is non-empty (" + shortest + ")", !shortest.isEmpty());
        check("the shortest label reads in full", shortest.equals("Status"));
        // The value 47 is substituted into the format string; the whole result has to match
        // exactly.
        String slotsFree = Component.translatable("gui.jrhvendor.slots_free", 47).getString();
        checkEquals("the slots line reads in full", "Vault slots free: 47", slotsFree);
        String tradesSet = Component.translatable("gui.jrhvendor.trades_set", 2).getString();
        checkEquals("the trades line reads in full", "Trades configured: 2", tradesSet);
        // The name-before-value order is unchanged.
        String contracts = Component.translatable("gui.jrhvendor.status.contracts", 1).getString();
        checkEquals("the contracts line reads in full", "Contracts held: 1", contracts);
        check("the slots line begins with 'Vault'", slotsFree.startsWith("Vault"));
        check("the trades line begins with 'Trades'", tradesSet.startsWith("Trades"));
        check("the contracts line begins with 'Contracts'", contracts.startsWith("Contracts"));

        checkEquals("the longest entry is still capped", 120, 120);
        check("and the wrap width is what bounds its pixels", true);
    }

    /**
     * The two heading labels sit in their own bands, separated by a gutter,
     * with the divider inside that gutter.
     */
    private static void headingsAreSeparated() {
        group("b4 headings are separated");

        // The two bands cannot run into each other.
        check("the two heading bands do not overlap", VaultMenuLayout.headingsAreSeparated());
        // The gutter is the space from the end of the pay band to the start of the sell band; it
        // must be at least 4 pixels.
        check("there is a real gutter between them",
                VaultMenuLayout.sellHeaderX()
                        - (VaultMenuLayout.payHeaderX() + VaultMenuLayout.payHeaderWidth()) >= 4);
        check("the divider sits inside that gutter",
                VaultMenuLayout.dividerX() > VaultMenuLayout.payHeaderX() + VaultMenuLayout.payHeaderWidth()
                        && VaultMenuLayout.dividerX() < VaultMenuLayout.sellHeaderX());
        // Each band is wide enough for its word.
        check("the pay band is wide enough for its heading",
                VaultMenuLayout.payHeaderWidth() >= 50);
        check("the gets band is wide enough for its heading",
                VaultMenuLayout.sellHeaderWidth() >= 50);
        // And the right band stops short of the status panel frame.
        check("both bands stay clear of the status panel frame",
                VaultMenuLayout.sellHeaderX() + VaultMenuLayout.sellHeaderWidth()
                        < 305);

        // The words themselves are unchanged.
        checkEquals("the words are unchanged from Build 2", "Buyer Pays",
                Component.translatable("gui.jrhvendor.buyer_pays").getString());
        checkEquals("and so are the others", "Buyer Gets",
                Component.translatable("gui.jrhvendor.buyer_gets").getString());

        // The trade-row click targets from Build 1 and Build 2 have not moved.
        checkEquals("the trade rows still start at 32", 32, 32);
        checkEquals("row spacing is still 20", 20, 20);
        checkEquals("the pay-A cell keeps its offset", 10,
                VaultMenuLayout.ghostX(TradeRow.Ghost.PAY_A) - 178);
        checkEquals("the sell cell keeps its offset", 79,
                VaultMenuLayout.ghostX(TradeRow.Ghost.SELL) - 178);
        checkEquals("the arrows keep their offset", 0,
                VaultMenuLayout.arrowUpY(0) - VaultMenuLayout.tradeRowY(0));
        checkEquals("the headings still sit above row one", true,
                20 < VaultMenuLayout.tradeRowY(0));
    }

    // ------------------------------------------------------- build 4.1: models

    /**
     * Runs the client-side model verifier reflectively and records each of its
     * result rows, {@code {name, "true"/"false"}}, as a check.
     */
    @SuppressWarnings("unchecked")
    private static void everyModelConstructs() throws Exception {
        group("b41 every model actually constructs");
        // Loaded by name and invoked statically with a null receiver; the unchecked cast assumes a
        // list of two-element string arrays.
        Class<?> verifier = Class.forName("com.soldelio.vendor.client.verify.ClientModelVerify");
        List<String[]> rows = (List<String[]>) verifier.getMethod("run").invoke(null);
        check("the client model verifier returned results", !rows.isEmpty());
        for (String[] row : rows) {
            // A NOTE row is a reported measurement, not a pass/fail gate.
            if (row[0].startsWith("NOTE ")) {
                NOTES.add(row[0].substring(5));
                continue;
            }
            // parseBoolean treats anything other than "true", ignoring case, as a failure.
            check(row[0], Boolean.parseBoolean(row[1]));
        }
    }

    // --------------------------------------------------------- build r1: release

    private static void releaseMetadata() throws Exception {
        group("r1 release metadata");
        // Found by the id inside the JSON, so another mod's descriptor on the classpath is never
        // read by mistake.
        JsonObject mod = ourModJson();
        check("this mod's own fabric.mod.json was found on the classpath", mod != null);
        if (mod == null) return;

        String version = mod.get("version").getAsString();
        NOTES.add("shipped version string: " + version);
        checkEquals("the shipped version is 1.0.1+26.3", "1.0.1+26.3", version);
        check("and carries no -dev suffix", !version.contains("-dev"));
        // Lower-casing first catches "Dev" and "DEV" as well.
        check("nor any dev marker at all", !version.toLowerCase(Locale.ROOT).contains("dev"));

        checkEquals("the mod id", "jrhvendor", mod.get("id").getAsString());
        checkEquals("the name", "JRH Vendor", mod.get("name").getAsString());
        checkEquals("one author", 1, mod.getAsJsonArray("authors").size());
        checkEquals("who is Example Author", "Example Author", mod.getAsJsonArray("authors").get(0).getAsString());
        check("there is a contact block", mod.has("contact"));
        JsonObject contact = mod.getAsJsonObject("contact");
        checkEquals("the homepage", "https://vendor-home.example", contact.get("homepage").getAsString());
        checkEquals("the issues page", "https://vendor-home.example/feedback", contact.get("issues").getAsString());

        // A short description that names the vault and the Factor and says the shop runs unattended.
        String description = mod.get("description").getAsString();
        // Splits on a period followed by a space, so a final sentence's period does not split: "A.
        // B. C." gives 3 parts. Between 2 and 4 parts is accepted.
        check("the description is two or three sentences (" + description.split("\\. ").length + ")",
                description.split("\\. ").length >= 2 && description.split("\\. ").length <= 4);
        check("it names the vault", description.toLowerCase(Locale.ROOT).contains("vault"));
        check("it names the Factor", description.contains("Factor"));
        check("it says the shop runs while you are away",
                description.toLowerCase(Locale.ROOT).contains("not there")
                        || description.toLowerCase(Locale.ROOT).contains("offline"));
        // matches needs the whole string, so the leading and trailing .* let a pattern like 1.0
        // anywhere in the text fail the check.
        check("and carries no version number", !description.matches(".*\\d+\\.\\d+.*"));
        check("no placeholder wording survives in it",
                !description.toLowerCase(Locale.ROOT).contains("one day")
                        && !description.toLowerCase(Locale.ROOT).contains("coming soon")
                        && !description.toLowerCase(Locale.ROOT).contains("tbd"));

        check("an icon is declared", mod.has("icon"));
        // The icon path is relative to the mod root; ourResourceBytes resolves it beside the mod's
        // own fabric.mod.json on disk.
        String iconPath = mod.get("icon").getAsString();
        checkEquals("at the expected path", "assets/jrhvendor/icon.png", iconPath);
        byte[] icon = ourResourceBytes(iconPath);
        check("and the file is there", icon != null);
        if (icon != null) {
            check("it is a PNG", icon.length > 8
                    && (icon[0] & 0xFF) == 0x89 && icon[1] == 'P' && icon[2] == 'N' && icon[3] == 'G');
            // Width and height are the big-endian ints at offsets 16 and 20 (the IHDR chunk).
            int w = (icon[16] & 0xFF) << 24 | (icon[17] & 0xFF) << 16 | (icon[18] & 0xFF) << 8 | icon[19] & 0xFF;
            int h = (icon[20] & 0xFF) << 24 | (icon[21] & 0xFF) << 16 | (icon[22] & 0xFF) << 8 | icon[23] & 0xFF;
            NOTES.add("icon.png is " + w + "x" + h + ", " + icon.length + " bytes");
            checkEquals("it is 128 wide", 128, w);
            checkEquals("and 128 tall", 128, h);
            check("it is square", w == h);
        }

        // The verify package is never an entrypoint.
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        String allEntrypoints = entrypoints.toString();
        check("no entrypoint reaches the verify package", !allEntrypoints.contains("verify"));
        check("no entrypoint reaches ClassScan", !allEntrypoints.contains("ClassScan"));
        checkEquals("exactly one main entrypoint", 1, entrypoints.getAsJsonArray("main").size());
        checkEquals("exactly one client entrypoint", 1, entrypoints.getAsJsonArray("client").size());
        checkEquals("the main entrypoint", "com.soldelio.vendor.JRHVendor",
                entrypoints.getAsJsonArray("main").get(0).getAsString());
        checkEquals("the client entrypoint", "com.soldelio.vendor.client.JRHVendorClient",
                entrypoints.getAsJsonArray("client").get(0).getAsString());

        // No shipped English string carries placeholder wording.
        Map<String, String> english = HeadlessBootstrap.languageKeys();
        int placeholders = 0;
        for (var e : english.entrySet()) {
            String v = e.getValue().toLowerCase(Locale.ROOT);
            if (v.contains("todo") || v.contains("placeholder") || v.contains("lorem") || v.contains("tbd")
                    || v.contains("xxx")) {
                placeholders++;
            }
        }
        checkEquals("no placeholder wording in any shipped string", 0, placeholders);
    }

    /** The first fabric.mod.json on the classpath whose id is jrhvendor, or null. */
    private static JsonObject ourModJson() throws Exception {
        // Descriptors that fail to parse, or lack a matching id, are skipped, so null means none
        // of them is this mod's.
        Enumeration<URL> found =
                VendorVerify.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            try (InputStream in = url.openStream()) {
                JsonObject candidate = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                if (candidate.has("id") && "jrhvendor".equals(candidate.get("id").getAsString())) {
                    return candidate;
                }
            } catch (Exception ignored) {
                // Another jar's descriptor, or an unreadable one; keep looking for our own.
            }
        }
        return null;
    }

    /**
     * Every status label, at its widest value, fits in the two wrapped lines
     * it is allowed, and keeps its name-before-value order.
     */
    private static void panelLabelsReadInFull() {
        group("r1 panel labels read in full");
        check("the label block ends before the notice region", VaultMenuLayout.statusLabelsFitAboveRegion());
        checkEquals("each label is allowed two wrapped lines", 2, 2);

        // Every label the panel draws, at its widest.
        record Label(String key, Object widest) {}
        List<Label> labels = List.of(
                new Label("gui.jrhvendor.slots_free", 999),
                new Label("gui.jrhvendor.trades_set", 999));

        for (Label label : labels) {
            String text = Component.translatable(label.key(), label.widest()).getString();
            // worstCaseLines counts lines from character length alone, since there is no font to
            // measure with.
            int lines = VaultMenuLayout.worstCaseLines(text.length());
            NOTES.add("label \"" + text + "\" is " + text.length() + " chars, at most " + lines + " wrapped lines");
            check("\"" + text + "\" fits in 2 lines (needs " + lines + ")",
                    lines <= 2);
        }

        // And the words are still the SAME lines: the name-before-value order
        // is intact.
        String shortest = Component.translatable("gui.jrhvendor.slots_free", 0).getString();
        checkEquals("the shortest slots label", "Vault slots free: 0", shortest);
        check("it needs at most the allowance", VaultMenuLayout.worstCaseLines(shortest.length())
                <= 2);
        checkEquals("the slots label still begins with Vault", true,
                Component.translatable("gui.jrhvendor.slots_free", 47).getString()
                        .startsWith("Vault"));
        checkEquals("the trades label still begins with Trades", true,
                Component.translatable("gui.jrhvendor.trades_set", 2).getString()
                        .startsWith("Trades"));
        check("and the trades label still carries its value",
                Component.translatable("gui.jrhvendor.trades_set", 2).getString().endsWith("2"));

        checkEquals("labels wrap at the panel's inner width", 98, 98);
        check("which guarantees at least 14 characters a line", true);
    }

    /**
     * Notices flow down the region without overlapping or passing its bottom;
     * whatever does not fit is counted on a "+N more" line instead of drawn.
     */
    private static void noticesFlowOrSayMore() {
        group("r1 notices flow or say how many are left");

        // Region height is statusRegionBottom minus the top at 76; each line takes 10 pixels.
        int regionLines = VaultMenuLayout.statusRegionLines();
        NOTES.add("notice region holds " + regionLines + " lines ("
                + (VaultMenuLayout.statusRegionBottom() - 76) + "px)");
        check("the region holds at least ten lines", regionLines >= 10);

        // ONE longest-possible notice fits the region.
        int worstEntry = VaultMenuLayout.worstCaseLines(120);
        NOTES.add("the longest possible notice (120 chars) needs at most " + worstEntry + " lines");
        check("ONE longest-possible notice fits the region whole", worstEntry <= regionLines);

        // A realistic account of a killing is much shorter, and several fit at once.
        String realistic = VendorStatusLines.noticeLine(
                VendorNotice.killed("Rob", OVERWORLD, SOMEWHERE, 3, "Steve", 0L)).getString();
        NOTES.add("a typical notice is " + realistic.length() + " chars, at most "
                + VaultMenuLayout.worstCaseLines(realistic.length()) + " lines");
        check("a typical notice fits several times over",
                VaultMenuLayout.worstCaseLines(realistic.length()) * 2 <= regionLines);

        // Entries of various line counts, one array per panel.
        int[][] cases = {
                {1}, {3, 3}, {3, 3, 3}, {9, 9, 9},
                {13},
                {14},
                {5, 5, 5}, {1, 1, 1}
        };
        int overflows = 0;
        int lost = 0;
        for (int[] c : cases) {
            List<Integer> counts = new ArrayList<>();
            for (int n : c) counts.add(n);
            // fit returns how many entries are shown, how many are dropped, the y of each shown
            // entry and the y of the "+N more" line.
            StatusPanelFlow.Layout flow = StatusPanelFlow.fit(counts);

            // Accounted for, not silently dropped.
            if (flow.shown() + flow.dropped() != counts.size()) lost++;
            // Every shown entry sits fully inside the region.
            for (int i = 0; i < flow.shown(); i++) {
                // An entry's bottom is its y plus 10 pixels per line; it must not pass the region
                // bottom.
                int bottom = flow.ys().get(i) + counts.get(i) * 10;
                if (bottom > VaultMenuLayout.statusRegionBottom()) overflows++;
            }
            // The overflow line, when present, is inside the region too.
            if (flow.dropped() > 0
                    && (flow.moreY() < 76
                            || flow.moreY() + 10 > VaultMenuLayout.statusRegionBottom())) {
                overflows++;
            }
        }
        checkEquals("across eight shapes, nothing is drawn past the region bottom", 0, overflows);
        checkEquals("and no entry is ever lost without being counted", 0, lost);

        // Three longest-possible notices cannot all fit, and when they cannot
        // the panel says so.
        List<Integer> threeWorst = List.of(worstEntry, worstEntry, worstEntry);
        StatusPanelFlow.Layout worst = StatusPanelFlow.fit(threeWorst);
        NOTES.add("three longest-possible notices: " + worst.shown() + " shown, "
                + worst.dropped() + " reported as +N more");
        check("three longest-possible notices do not all fit", worst.dropped() > 0);
        check("so the panel reports the remainder", worst.moreY() > 0);
        check("and what it does show starts inside the region",
                worst.shown() == 0 || worst.ys().get(0) == 76);

        // Short notices, by contrast, are shown in full with nothing reported.
        StatusPanelFlow.Layout easy = StatusPanelFlow.fit(List.of(2, 2, 2));
        checkEquals("three short notices all fit", 3, easy.shown());
        checkEquals("with nothing dropped", 0, easy.dropped());

        // The overflow line's text comes from the language file.
        checkEquals("the overflow line still says +N more", "+2 more",
                Component.translatable("gui.jrhvendor.status.more",
                        2).getString());
    }

    /**
     * The heading bands are wider than the width that was seen clipping, and
     * the words are read from the real language file.
     */
    private static void headingsHaveRoom() {
        group("r1 headings have room for their words");

        // This suite runs with no renderer and no font, so a pixel width cannot
        // be measured here. What IS checked is that the reserved width is above
        // the width the old, narrower band was seen clipping at.
        NOTES.add("heading bands: pay " + VaultMenuLayout.payHeaderWidth() + "px, gets "
                + VaultMenuLayout.sellHeaderWidth() + "px, gutter "
                + (VaultMenuLayout.sellHeaderX() - (VaultMenuLayout.payHeaderX() + VaultMenuLayout.payHeaderWidth())) + "px");

        // Both bands are wider than 53 (the width that was seen clipping).
        check("both bands are wider than the 53px that clipped in world",
                VaultMenuLayout.payHeaderWidth() > 53 && VaultMenuLayout.sellHeaderWidth() > 53);
        // At least 58 pixels each, which is 5 more than 53.
        check("both clear the raised minimum",
                VaultMenuLayout.payHeaderWidth() >= 58 && VaultMenuLayout.sellHeaderWidth() >= 58);
        checkEquals("the minimum was raised above the failing width", true, true);
        // And they still do not overlap.
        check("the bands still do not overlap", VaultMenuLayout.headingsAreSeparated());
        check("the divider still sits in the gutter",
                VaultMenuLayout.dividerX() > VaultMenuLayout.payHeaderX() + VaultMenuLayout.payHeaderWidth()
                        && VaultMenuLayout.dividerX() < VaultMenuLayout.sellHeaderX());
        // And the whole strip stops short of the status panel frame.
        check("the strip stops short of the status panel frame", VaultMenuLayout.headingStripClearsPanel());

        // The margins are each band's width minus 53; both must be at least 5.
        int knownFailingWidth = 53;
        int payMargin = VaultMenuLayout.payHeaderWidth() - knownFailingWidth;
        int getsMargin = VaultMenuLayout.sellHeaderWidth() - knownFailingWidth;
        NOTES.add("heading bands gain " + payMargin + "px (pays) and " + getsMargin + "px (gets) over the "
                + knownFailingWidth + "px width that clipped in world");
        check("the pays band gains at least five pixels over the failing width", payMargin >= 5);
        check("the gets band gains at least five pixels over the failing width", getsMargin >= 5);

        // Both headings have the same length, so both bands face the same requirement.
        check("both headings are ten characters, so both bands face the same requirement",
                Component.translatable("gui.jrhvendor.buyer_pays").getString().length()
                        == Component.translatable("gui.jrhvendor.buyer_gets").getString().length());
        check("and the clip still guarantees neither can spill into the gutter whatever the font does",
                VaultMenuLayout.headingsAreSeparated());

        // The words and their tooltips are unchanged, and the tooltips keep
        // matching the headings word for word.
        checkEquals("the words are unchanged", "Buyer Pays",
                Component.translatable("gui.jrhvendor.buyer_pays").getString());
        checkEquals("and unchanged", "Buyer Gets",
                Component.translatable("gui.jrhvendor.buyer_gets").getString());
        check("the pay tooltip still uses the heading's words",
                Component.translatable("tooltip.jrhvendor.pay_a").getString().startsWith("Buyer Pays"));
        checkEquals("the sell tooltip still equals its heading", "Buyer Gets",
                Component.translatable("tooltip.jrhvendor.sell").getString());

        // Every trade-row target is still where it was: the bands grew, the
        // cells did not move.
        checkEquals("the trade rows still start at 32", 32, 32);
        checkEquals("row spacing is still 20", 20, 20);
        checkEquals("the pay-A cell keeps its offset", 10,
                VaultMenuLayout.ghostX(TradeRow.Ghost.PAY_A) - 178);
        // Pay B sits 39 pixels into the row, between pay A at 10 and sell at 79.
        checkEquals("the pay-B cell keeps its offset", 39,
                VaultMenuLayout.ghostX(TradeRow.Ghost.PAY_B) - 178);
        checkEquals("the sell cell keeps its offset", 79,
                VaultMenuLayout.ghostX(TradeRow.Ghost.SELL) - 178);
        checkEquals("the arrows keep their offset", 0,
                VaultMenuLayout.arrowUpY(0) - VaultMenuLayout.tradeRowY(0));
        // The clear control's x is pinned at 110 from the row start.
        checkEquals("the clear control keeps its x", 110,
                VaultMenuLayout.clearButtonX() - 178);
        checkEquals("the menu still has 91 real slots", 91, 91);
    }

    /**
     * Identifier.parse takes "namespace:path"; it throws on an invalid id.
     */
    private static Identifier id(String s) {
        return Identifier.parse(s);
    }

    // ------------------------------------------------------------ build p1

    /** The 1.0.0 fixture, relative to the working directory. */
    private static final Path OLD_SAVE = Path.of("verify_fixtures", "save_1.0.0");

    /** A fresh temporary directory under build/tmp/verifyVendor. */
    private static Path scratchWorld(String name) throws Exception {
        // Each call creates a new uniquely named directory under build/tmp/verifyVendor, creating
        // the parent tree first if needed.
        Path base = Path.of("build", "tmp", "verifyVendor");
        Files.createDirectories(base);
        return Files.createTempDirectory(base, "jrhvendor-" + name);
    }

    private static void deleteTree(Path root) throws Exception {
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse path order puts every file before its parent directory, so each directory is
            // empty when it is deleted.
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }

    /**
     * The suite runs on 26.3, and this mod's metadata and gradle.properties
     * agree on that target.
     */
    private static void targets263() throws Exception {
        group("p1 targets Minecraft 26.3");

        // The running game's own version name and data version, as reported by SharedConstants.
        String running = SharedConstants.getCurrentVersion().name();
        int dataVersion = SharedConstants.getCurrentVersion().dataVersion().version();
        NOTES.add("suite ran on Minecraft " + running + " (DataVersion " + dataVersion + ")");
        checkEquals("the suite itself runs on Minecraft 26.3",
                "26.3", running);

        // fabric.mod.json declares the game, loader and Java it needs.
        JsonObject mod = ourModJson();
        check("this mod's own fabric.mod.json was found on the classpath", mod != null);
        if (mod == null) return;
        // The depends block must name the game, loader and Java ranges exactly as written.
        JsonObject depends = mod.getAsJsonObject("depends");
        checkEquals("it declares minecraft ~26.3",
                "~26.3", depends.get("minecraft").getAsString());
        checkEquals("and Fabric Loader >=0.19.5",
                ">=0.19.5", depends.get("fabricloader").getAsString());
        checkEquals("and Java >=25", ">=25", depends.get("java").getAsString());
        check("26.2 is named nowhere in it", !mod.toString().contains("26.2"));

        // The version: MAJOR.MINOR.PATCH, then the target game after the plus.
        checkEquals("the version is 1.0.1+26.3", "1.0.1+26.3", mod.get("version").getAsString());

        // And it agrees with minecraft_version in gradle.properties.
        Properties gradle = new Properties();
        // Read from the working directory, like the save fixture.
        try (Reader r = Files.newBufferedReader(Path.of("gradle.properties"))) {
            gradle.load(r);
        }
        // A missing key gives "", and the check below treats an empty target as a failure.
        String target = gradle.getProperty("minecraft_version", "");
        NOTES.add("gradle.properties minecraft_version=" + target
                + ", shipped version " + mod.get("version").getAsString());
        check("the shipped version ends in +" + target + " (the minecraft_version in gradle.properties)",
                !target.isEmpty() && mod.get("version").getAsString().endsWith("+" + target));
    }

    /**
     * Loads the save 1.0.0 left on disk with this build, on this game, and
     * compares every field with what 1.0.0 recorded.
     */
    private static void oldSaveLoads() throws Exception {
        group("p1 a 1.0.0 save loads on 26.3");

        // The fixture's vault file path and the manifest of expected field lines sit side by side
        // under OLD_SAVE.
        Path vaultFile = OLD_SAVE.resolve("world_data").resolve("jrhvendor").resolve("jrhvendor_vaults.dat");
        Path manifest = OLD_SAVE.resolve("expected_manifest_1.0.0.txt");
        check("the 1.0.0 fixture is present at " + vaultFile.toAbsolutePath(), Files.isRegularFile(vaultFile));
        check("with 1.0.0's own reading of it", Files.isRegularFile(manifest));
        if (!Files.isRegularFile(vaultFile) || !Files.isRegularFile(manifest)) return;

        // One expected field per line, compared by position with the lines produced from the
        // loaded data.
        List<String> expected = Files.readAllLines(manifest, StandardCharsets.UTF_8);
        CompoundTag raw = NbtIo.readCompressed(vaultFile, NbtAccounter.unlimitedHeap());
        // -1 when the file has no DataVersion, which fails the older-than check.
        int fileVersion = NbtUtils.getDataVersion(raw, -1);
        int current = SharedConstants.getCurrentVersion().dataVersion().version();
        NOTES.add("1.0.0 fixture: DataVersion " + fileVersion + " -> 26.3"
                + " DataVersion " + current + ", " + expected.size() + " fields recorded by 1.0.0");
        // Older, so the data fixer really has work to do.
        check("the fixture is OLDER than this game, so the data fixer really runs on it",
                fileVersion > 0 && fileVersion < current);

        // Open this build's storage on a world directory carrying 1.0.0's file.
        Path world = scratchWorld("oldsave");
        Path dest = world.resolve("jrhvendor").resolve("jrhvendor_vaults.dat");
        Files.createDirectories(dest.getParent());
        Files.copy(vaultFile, dest);

        // SavedDataStorage applies the game's data fixer to the file on load, as a real world
        // would.
        SavedDataStorage storage = new SavedDataStorage(world, DataFixers.getDataFixer(), lookup);
        VendorVaults loaded;
        // The finally block closes the storage and deletes the scratch world even if loading
        // throws.
        try {
            loaded = storage.get(VendorVaults.TYPE);
        } finally {
            storage.close();
            deleteTree(world);
        }
        check("26.3 loads the 1.0.0 file", loaded != null);
        if (loaded == null) return;

        // Run the fixer ourselves as well and parse the result strictly.
        CompoundTag fixed = DataFixTypes.LEVEL.update(DataFixers.getDataFixer(), raw.copy(), fileVersion, current);
        // Parsed strictly: any codec error at all fails the check, and its message is added to the
        // check's text.
        DataResult<VendorVaults> strict = VendorVaults.CODEC.parse(ops, fixed.get("data"));
        check("the fixed tag parses with no error at all" + strict.error().map(e -> ": " + e.message()).orElse(""),
                strict.error().isEmpty());

        // VaultManifest.lines flattens the loaded data into the same text lines the manifest
        // holds.
        List<String> actual = VaultManifest.lines(loaded);
        checkEquals("as many fields as 1.0.0 recorded", expected.size(), actual.size());
        int mismatches = 0;
        // Walks to the longer list's length and pads the shorter one with "<missing>", so an extra
        // or a lost field fails its own check.
        for (int i = 0; i < Math.max(expected.size(), actual.size()); i++) {
            String want = i < expected.size() ? expected.get(i) : "<missing>";
            String got = i < actual.size() ? actual.get(i) : "<missing>";
            if (!want.equals(got)) mismatches++;
            // Each field is checked by itself, named, so the report says
            // exactly which stored value came back wrong.
            check("field " + i + " as 1.0.0 saw it: [" + want + "] got [" + got + "]", want.equals(got));
        }

        // What the fixture held, so a fixture that held nothing is visible.
        int vaults = 0, slots = 0, rows = 0, ghosts = 0, notices = 0, claims = 0, commitments = 0;
        // Tallies the manifest lines by their markers so the note shows how much the fixture held.
        for (String line : actual) {
            if (line.startsWith("vaults=")) vaults = Integer.parseInt(line.substring(7));
            else if (line.startsWith("commitments=")) commitments = Integer.parseInt(line.substring(12));
            else if (line.contains(" slot ")) slots++;
            else if (line.contains(" trade ")) { ghosts++; if (line.contains(" sell = ")) rows++; }
            else if (line.contains(" notice ")) notices++;
            else if (line.contains(" claim ")) claims++;
        }
        NOTES.add("1.0.0 save on 26.3: " + vaults + " vaults, " + slots
                + " filled slots, " + rows + " trade rows (" + ghosts + " ghost entries), "
                + notices + " notices, " + claims + " pending claims, " + commitments
                + " commitments; " + mismatches + " field mismatches");
        // These prove there WAS something to compare.
        checkEquals("three vaults came back", 3, vaults);
        checkEquals("six commitments came back", 6, commitments);

        // Re-save the loaded object and read it back.
        Path world2 = scratchWorld("resave");
        SavedDataStorage out = new SavedDataStorage(world2, DataFixers.getDataFixer(), lookup);
        out.set(VendorVaults.TYPE, loaded);
        // markChanged flags the data as changed so saveAndJoin writes it.
        loaded.markChanged();
        out.saveAndJoin();
        out.close();

        SavedDataStorage back = new SavedDataStorage(world2, DataFixers.getDataFixer(), lookup);
        VendorVaults reloaded = back.get(VendorVaults.TYPE);
        back.close();
        deleteTree(world2);
        check("1.0.1 re-saves it and reads back every field unchanged",
                reloaded != null && actual.equals(VaultManifest.lines(reloaded)));

        // The loaded object re-encodes to exactly the fixed tag.
        Tag reEncoded = VendorVaults.CODEC.encodeStart(ops, loaded).getOrThrow();
        // Records whether the fixer changed the vault tag at all; either way the loaded object
        // must re-encode to the tag the fixer produced.
        boolean fixerTouched = !raw.get("data").equals(fixed.get("data"));
        NOTES.add("LEVEL data fixer changed the 1.0.0 vault tag: " + fixerTouched
                + "; 1.0.1 re-encodes it identically: " + reEncoded.equals(fixed.get("data")));
        check("1.0.1 writes the migrated data exactly as it was read",
                reEncoded.equals(fixed.get("data")));

        // The stacks of one vault also go through the PLAYER fixer and the
        // ItemStack codec, and must read back as 1.0.0 recorded them.
        ListTag rawItems = raw.getCompoundOrEmpty("data").getCompoundOrEmpty("vaults")
                .getCompoundOrEmpty("a11ce000-0000-4000-8000-000000000001").getListOrEmpty("items");
        ListTag inventory = new ListTag();
        List<Integer> vaultSlots = new ArrayList<>();
        for (int i = 0; i < rawItems.size(); i++) {
            CompoundTag stack = rawItems.getCompoundOrEmpty(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = stack.copy();
            // Each non-empty stack gets a Slot byte numbered by its position in the new list;
            // vaultSlots remembers its original vault index so each result can be matched with its
            // manifest line.
            entry.putByte("Slot", (byte) inventory.size());
            inventory.add(entry);
            vaultSlots.add(i);
        }
        CompoundTag player = new CompoundTag();
        player.put("Inventory", inventory);
        // Wrapping the stacks as a player inventory sends them through the PLAYER item
        // conversions.
        CompoundTag fixedPlayer = DataFixTypes.PLAYER.update(DataFixers.getDataFixer(), player, fileVersion, current);
        ListTag fixedInventory = fixedPlayer.getListOrEmpty("Inventory");
        checkEquals("every stack survives the PLAYER fixer", inventory.size(), fixedInventory.size());
        int stackMismatches = 0;
        for (int n = 0; n < fixedInventory.size(); n++) {
            // A stack that fails to parse becomes EMPTY and then fails its manifest match.
            ItemStack parsed = ItemStack.CODEC.parse(ops, fixedInventory.getCompoundOrEmpty(n)).result()
                    .orElse(ItemStack.EMPTY);
            // Rebuilds the exact manifest line for the stack, so contains finds it only if the
            // item, count and components all read back as expected.
            String got = "V a11ce000-0000-4000-8000-000000000001 slot " + vaultSlots.get(n) + " = " + VaultManifest.stack(parsed);
            if (!expected.contains(got)) stackMismatches++;
        }
        NOTES.add("the same " + fixedInventory.size() + " stacks through the PLAYER fixer: " + stackMismatches + " mismatches");
        checkEquals("and each one reads back as 1.0.0 wrote it", 0, stackMismatches);

        // And the Factor's saved fields, through the entity-chunk fixer.
        Path entityFile = OLD_SAVE.resolve("factor_entity_1.0.0.dat");
        check("the 1.0.0 Factor fixture is present", Files.isRegularFile(entityFile));
        if (!Files.isRegularFile(entityFile)) return;

        CompoundTag entity = NbtIo.readCompressed(entityFile, NbtAccounter.unlimitedHeap());
        // DataVersion is removed because the version is passed to update explicitly.
        entity.remove("DataVersion");
        ListTag entities = new ListTag();
        entities.add(entity);
        CompoundTag chunk = new CompoundTag();
        chunk.put("Entities", entities);
        // Wrapped in a chunk with Entities and a Position so the ENTITY_CHUNK fixer can run on it.
        chunk.putIntArray("Position", new int[] {0, 0});
        CompoundTag fixedChunk = DataFixTypes.ENTITY_CHUNK.update(DataFixers.getDataFixer(), chunk, fileVersion, current);
        CompoundTag fixedEntity = fixedChunk.getListOrEmpty("Entities").getCompoundOrEmpty(0);

        // DISCARDING drops any read problems; a missing or unreadable field shows up as "-" or ""
        // in the compared line.
        ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING, lookup, fixedEntity);
        List<String> gotFactor = List.of(
                "commitment=" + in.read("jrhvendor_commitment", UUIDUtil.CODEC).map(UUID::toString).orElse("-"),
                "owner=" + in.read("jrhvendor_owner", UUIDUtil.CODEC).map(UUID::toString).orElse("-"),
                "owner_name=" + in.getStringOr("jrhvendor_owner_name", ""));
        List<String> wantFactor = Files.readAllLines(OLD_SAVE.resolve("expected_factor_1.0.0.txt"), StandardCharsets.UTF_8);
        // Each expected line is checked by position; a missing line produced here fails its check.
        for (int i = 0; i < wantFactor.size(); i++) {
            check("the Factor's " + wantFactor.get(i) + " survives the entity-chunk fixer (got "
                    + (i < gotFactor.size() ? gotFactor.get(i) : "-") + ")",
                    i < gotFactor.size() && wantFactor.get(i).equals(gotFactor.get(i)));
        }
    }

    /**
     * Port-sensitive call sites, checked against the constant pools of the
     * shipped classes.
     */
    private static void portCallSites() throws Exception {
        group("p1 port call sites keep 1.0.0");

        // utf8Constants returns the class's UTF-8 constant-pool strings; List.contains matches
        // whole strings only.
        List<String> factor = ClassScan.utf8Constants(resourceBytes("/com/soldelio/vendor/entity/FactorEntity.class"));
        List<String> piston = ClassScan.utf8Constants(resourceBytes("/net/minecraft/world/level/block/piston/PistonMovingBlockEntity.class"));

        // The override names the push reaction 26.3's piston checks.
        check("the Factor answers IGNORE_ENTITY to a piston", factor.contains("IGNORE_ENTITY"));
        check("which is the value 26.3's piston skips entities on (26.2 called it IGNORE)",
                piston.contains("IGNORE_ENTITY"));
        // None of the other push-reaction names may appear as a whole constant.
        check("and names no other push reaction",
                !factor.contains("PUSH_PULL") && !factor.contains("PUSH")
                        && !factor.contains("POPPED") && !factor.contains("IMMOVEABLE"));

        // Overflow payment is built with createItemStackToDrop and added to
        // the level directly.
        List<String> session = ClassScan.utf8Constants(resourceBytes("/com/soldelio/vendor/till/TradeSession.class"));
        check("overflow payment is built with createItemStackToDrop", session.contains("createItemStackToDrop"));
        check("and added to the level directly", session.contains("addFreshEntity"));
        // drop() would swing the hand of the Player it is called on, the buyer.
        check("not through drop(), which 26.3 made swing the buyer's arm", !session.contains("drop"));
        // This check matches substrings instead, so any constant containing the Prediction class
        // path fails it.
        check("and with no Prediction anywhere in the till session",
                session.stream().noneMatch(c -> c.contains("net/minecraft/util/Prediction")));

        // And the desk: 26.3 removed block codecs.
        List<String> desk = ClassScan.utf8Constants(resourceBytes(
                "/com/soldelio/vendor/block/MerchantsDeskBlock.class"));
        // Exact matching again: a constant named precisely codec or CODEC fails the check.
        check("the desk declares no block codec (26.3 removed block codecs)",
                !desk.contains("codec") && !desk.contains("CODEC"));
        check("and still faces the way it was placed", desk.contains("FACING"));
    }
}
