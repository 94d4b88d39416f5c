package com.soldelio.vendor.vendor;

import com.soldelio.vendor.reg.ModComponents;
import com.soldelio.vendor.reg.ModItems;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.VendorVaults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * The lifecycle of a commitment: issuing, placement, kills, expiry and delivery of returned
 * contracts, operating on {@link VendorVaults}.
 */
public final class VendorLedger {
    /** How often, in ticks, the server checks placed vendors for expiry. */
    public static final int SWEEP_INTERVAL_TICKS = 20;

    private VendorLedger() {}

    /** True if {@code owner} may be issued another contract. */
    public static boolean canIssue(VendorVaults saved, UUID owner) {
        return !saved.atVendorLimit(owner);
    }

    /**
     * The placed commitments among {@code commitments} whose clock has run out at {@code nowGameTime}.
     */
    public static List<VendorCommitment> expiredNow(Iterable<VendorCommitment> commitments, long nowGameTime) {
        List<VendorCommitment> out = new ArrayList<>();
        for (VendorCommitment c : commitments) {
            // Only placed commitments are checked, so an unplaced contract with expiresAt 0 is
            // never reported as expired.
            if (c.isPlaced() && VendorClock.hasExpired(nowGameTime, c.expiresAt())) out.add(c);
        }
        return out;
    }

    /**
     * Issue a fresh contract: record it and return the item. Returns an empty stack if the
     * player is at their vendor limit.
     */
    public static ItemStack issueFreshContract(VendorVaults saved, UUID owner, String ownerName) {
        // At the limit, nothing is recorded and the caller gets an empty stack.
        if (!canIssue(saved, owner)) return ItemStack.EMPTY;
        VendorCommitment commitment = VendorCommitment.freshContract(UUID.randomUUID(), owner, ownerName);
        // The commitment is stored before the item is built, so the item's mark refers to an
        // existing entry.
        saved.putCommitment(commitment);
        return contractItem(commitment);
    }

    /** A contract item carrying the commitment's mark. */
    public static ItemStack contractItem(VendorCommitment commitment) {
        ItemStack stack = new ItemStack(ModItems.VENDOR_CONTRACT);
        stack.set(ModComponents.CONTRACT_MARK, ContractMark.of(commitment));
        return stack;
    }

    /** Record that a contract was placed as a vendor entity at {@code dim}/{@code pos}. */
    public static void recordPlacement(VendorVaults saved, VendorCommitment commitment,
                                       UUID entityId, Identifier dim, BlockPos pos, long nowGameTime) {
        saved.putCommitment(commitment.placed(entityId, dim, pos, nowGameTime));
    }

    /**
     * The vendor was killed. Settles the ledger via {@link #settleKill} and tells the owner, if online,
     * either how many days came back or that the vendor had already expired.
     */
    public static void onKilled(MinecraftServer server, VendorVaults saved, VendorCommitment commitment,
                                Identifier dim, BlockPos pos, String cause, long nowGameTime) {
        // The ledger is settled first and independently of messaging, so an offline owner still
        // receives the refund and the notice.
        int refunded = settleKill(saved, commitment, dim, pos, cause, nowGameTime);

        ServerPlayer owner = server.getPlayerList().getPlayer(commitment.owner());
        if (owner == null) return;
        if (refunded > 0) {
            owner.sendSystemMessage(Component.translatable("message.jrhvendor.vendor_killed",
                    VendorStatusLines.where(dim, pos), cause, refunded));
        } else {
            owner.sendSystemMessage(Component.translatable("message.jrhvendor.vendor_expired",
                    VendorStatusLines.where(dim, pos)));
        }
    }

    /**
     * The ledger half of a kill, with no messaging: return the unspent days to the owner as a
     * contract, or retire the commitment if it had already expired. Returns the days refunded
     * (0 when it had expired).
     */
    public static int settleKill(VendorVaults saved, VendorCommitment commitment, Identifier dim,
                                 BlockPos pos, String cause, long nowGameTime) {
        int refunded = VendorClock.refundDays(nowGameTime, commitment.expiresAt());
        // refundDays is 0 only past the deadline and at least 1 otherwise, so this branch means
        // exactly "expired".
        if (refunded <= 0) {
            // Already past its deadline: no refund, just retire the commitment.
            retireExpired(saved, commitment, nowGameTime);
            return 0;
        }
        // Turn it back into a contract holding only the remaining days.
        VendorCommitment returned = commitment.returnedAsContract(refunded);
        // The returned contract keeps the commitment's id, so the card's mark refers back to this
        // entry.
        saved.putCommitment(returned);
        PlayerVault vault = saved.vault(commitment.owner());
        ItemStack card = contractItem(returned);
        // If the vault refuses the card, its mark is kept as a pending claim so the refunded days
        // are not lost. deliverPendingClaims retries it later.
        if (!vault.depositReturnedContract(card)) {
            vault.addPendingClaim(ContractMark.of(returned)); // could not deposit; keep as a pending claim
        }
        vault.addNotice(VendorNotice.killed(commitment.ownerName(), dim, pos, refunded, cause, nowGameTime));
        saved.markChanged();
        return refunded;
    }

    /** The vendor ran out its time. No refund; the owner is told if online. */
    public static void onExpired(MinecraftServer server, VendorVaults saved, VendorCommitment commitment,
                                 long nowGameTime) {
        // The location is read from the commitment before it is retired. A missing dimension is
        // shown as "?" and a missing position as 0,0,0.
        Identifier dim = commitment.dimension().orElse(null);
        BlockPos pos = commitment.pos().orElse(BlockPos.ZERO);
        retireExpired(saved, commitment, nowGameTime);

        ServerPlayer owner = server.getPlayerList().getPlayer(commitment.owner());
        if (owner == null) return;
        owner.sendSystemMessage(Component.translatable("message.jrhvendor.vendor_expired",
                VendorStatusLines.where(dim, pos)));
    }

    /**
     * Retire an expired commitment: add an EXPIRED {@link VendorNotice} to the owner's vault and
     * remove the commitment from the ledger. No refund.
     */
    public static void retireExpired(VendorVaults saved, VendorCommitment commitment, long nowGameTime) {
        PlayerVault vault = saved.vault(commitment.owner());
        vault.addNotice(VendorNotice.expired(commitment.ownerName(),
                commitment.dimension().orElse(null), commitment.pos().orElse(BlockPos.ZERO), nowGameTime));
        // The notice is written to the vault before the entry is removed, so the owner still has a
        // record once the commitment is gone.
        saved.removeCommitment(commitment.id());
        saved.markChanged();
    }

    /**
     * Expire whatever has run out: finds the expired commitments, discards each vendor entity found
     * in any loaded level, and retires the commitment via {@link #onExpired}.
     */
    public static void sweep(MinecraftServer server) {
        VendorVaults saved = VendorVaults.get(server);
        // Game time is shared across dimensions, so the overworld serves as the clock.
        long now = server.overworld().getGameTime();
        // expiredNow returns a new list, so retiring commitments inside this loop does not alter
        // the collection being iterated.
        for (VendorCommitment c : expiredNow(saved.allCommitments(), now)) {
            // Each loaded level is searched and the search stops at the first match. If the entity
            // is not found, the commitment is still retired.
            c.entityId().ifPresent(uuid -> {
                for (ServerLevel level : server.getAllLevels()) {
                    Entity e = level.getEntity(uuid);
                    if (e != null) { e.discard(); break; }
                }
            });
            onExpired(server, saved, c, now);
        }
    }

    /** Turn pending claims into contract items in the owner's vault, keeping those that don't fit. */
    public static void deliverPendingClaims(VendorVaults saved, UUID owner) {
        PlayerVault vault = saved.vault(owner);
        // With nothing pending, this returns without marking the vaults changed.
        if (vault.pendingClaims().isEmpty()) return;
        List<ContractMark> stillPending = new ArrayList<>();
        for (ContractMark mark : vault.pendingClaims()) {
            ItemStack card = new ItemStack(ModItems.VENDOR_CONTRACT);
            card.set(ModComponents.CONTRACT_MARK, mark);
            // The pending list is only read during the loop and rebuilt afterwards, so it is not
            // modified while being iterated.
            if (!vault.depositReturnedContract(card)) stillPending.add(mark);
        }
        // Clearing and refilling keeps the vault's own list object, holding only the marks that
        // still did not fit.
        vault.pendingClaims().clear();
        vault.pendingClaims().addAll(stillPending);
        saved.markChanged();
    }
}
