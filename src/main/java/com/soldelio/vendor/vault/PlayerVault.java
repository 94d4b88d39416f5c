package com.soldelio.vendor.vault;

import com.soldelio.vendor.vendor.ContractMark;
import com.soldelio.vendor.vendor.VendorNotice;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * One player's private vault: a fixed 54-slot item block plus the current
 * trade config, an emerald slot, notices and pending claims.
 *
 * <p>Slot layout: 0..49 are player slots; 50..53 are the reserved band a
 * returned contract lands in first. {@link #depositReturnedContract} may use
 * the reserved band; ordinary slot writes may not
 * ({@link #isPlayerWritable}).</p>
 */
public final class PlayerVault {

    /**
     * 54 slots split into 50 usable and 4 reserved. Changing either constant moves the boundary
     * that isPlayerWritable checks and the band that depositReturnedContract tries first.
     */
    public static final int VAULT_SLOTS = 54;
    public static final int RESERVED_SLOTS = 4;
    public static final int USABLE_SLOTS = VAULT_SLOTS - RESERVED_SLOTS;

    private final NonNullList<ItemStack> items = NonNullList.withSize(VAULT_SLOTS, ItemStack.EMPTY);
    private TradeConfig trades;
    /** The emerald stack slot. May be empty. */
    private ItemStack emeralds;
    /** The newest 8 notices, oldest first. */
    private final List<VendorNotice> notices;
    /** Committed marks awaiting a claim, in insertion order. */
    private final List<ContractMark> pendingClaims;

    public PlayerVault() {
        this(List.of(), TradeConfig.EMPTY, ItemStack.EMPTY, List.of(), List.of());
    }

    private PlayerVault(List<ItemStack> items, TradeConfig trades, ItemStack emeralds,
                        List<VendorNotice> notices, List<ContractMark> pendingClaims) {
        // A longer saved list is cut to 54 entries, so a list of 60 loses its last 6. A shorter
        // list leaves the remaining slots EMPTY.
        for (int i = 0; i < Math.min(items.size(), VAULT_SLOTS); i++) {
            this.items.set(i, items.get(i));
        }
        this.trades = trades;
        this.emeralds = emeralds;
        // Copied into mutable lists because the defaults are immutable List.of() values, and
        // addNotice and addPendingClaim must be able to modify them.
        this.notices = new ArrayList<>(notices);
        this.pendingClaims = new ArrayList<>(pendingClaims);
    }

    /**
     * Every field is optional with an empty default, so a vault saved with a field missing loads
     * with that field empty.
     */
    public static final Codec<PlayerVault> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(PlayerVault::itemList),
            TradeConfig.CODEC.optionalFieldOf("trades", TradeConfig.EMPTY).forGetter(PlayerVault::trades),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("emeralds", ItemStack.EMPTY).forGetter(PlayerVault::emeralds),
            VendorNotice.CODEC.listOf().optionalFieldOf("notices", List.of()).forGetter(PlayerVault::notices),
            ContractMark.CODEC.listOf().optionalFieldOf("pending_claims", List.of())
                    .forGetter(PlayerVault::pendingClaims)
    ).apply(i, PlayerVault::new));

    /**
     * The codec gets a copy, not the live list.
     */
    private List<ItemStack> itemList() {
        return new ArrayList<>(items);
    }

    /** The live stack list. */
    public NonNullList<ItemStack> items() {
        // Writes through this list skip isPlayerWritable and do not dirty the store. Callers must
        // call VendorVaults.markChanged themselves.
        return items;
    }

    public ItemStack item(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        // There is no slot check, so reserved slots 50..53 are accepted. Gate player writes with
        // isPlayerWritable first.
        items.set(slot, stack);
    }

    public TradeConfig trades() {
        return trades;
    }

    public void setTrades(TradeConfig trades) {
        this.trades = trades;
    }

    public ItemStack emeralds() {
        return emeralds;
    }

    public void setEmeralds(ItemStack stack) {
        this.emeralds = stack;
    }

    /** Whether a player may write {@code slot} — the 50 usable slots. */
    public static boolean isPlayerWritable(int slot) {
        // Example: slot 49 is true, while slots 50 and -1 are false.
        return slot >= 0 && slot < USABLE_SLOTS;
    }

    /** Empty slots across all 54, reserved band included. */
    public int freeSlots() {
        int free = 0;
        for (ItemStack stack : items) {
            if (stack.isEmpty()) {
                free++;
            }
        }
        return free;
    }

    /** Empty usable player slots (reserved band excluded). */
    public int usableFreeSlots() {
        int free = 0;
        for (int i = 0; i < USABLE_SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                free++;
            }
        }
        return free;
    }

    /**
     * Deposit a returned contract: prefer the reserved band so player slots
     * stay untouched, then any usable slot. Returns false when every slot is
     * taken.
     */
    public boolean depositReturnedContract(ItemStack contract) {
        // Tries slots 50..53 first.
        for (int i = USABLE_SLOTS; i < VAULT_SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, contract);
                return true;
            }
        }
        // Player slots 0..49 are used only once all four reserved slots are full.
        for (int i = 0; i < USABLE_SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, contract);
                return true;
            }
        }
        return false;
    }

    public List<VendorNotice> notices() {
        return notices;
    }

    /** Append, keeping the newest 8; the oldest are dropped from the front. */
    public void addNotice(VendorNotice notice) {
        notices.add(notice);
        // A loop rather than an if, because the constructor copies loaded notices without
        // trimming. An oversized saved list is therefore cut down on the next add.
        while (notices.size() > VendorNotice.MAX_STORED) {
            notices.removeFirst();
        }
    }

    public void clearNotices() {
        notices.clear();
    }

    // ===== Claim queue =====

    /** Committed marks awaiting claims, in insertion order. */
    public List<ContractMark> pendingClaims() {
        return pendingClaims;
    }

    /** Append a committed mark. */
    public void addPendingClaim(ContractMark mark) {
        pendingClaims.add(mark);
    }

    /** True when every slot, the emerald slot, notices, claims and trades are empty. */
    public boolean isEmpty() {
        // The cheap field checks run before the 54-slot scan.
        if (!emeralds.isEmpty() || !notices.isEmpty() || !pendingClaims.isEmpty()) {
            return false;
        }
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        // Compared by value. Any all-empty config equals EMPTY, because an empty ghost is always
        // clamped to count 1.
        return trades.equals(TradeConfig.EMPTY);
    }
}
