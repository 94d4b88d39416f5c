package com.soldelio.vendor.vendor;

import com.soldelio.vendor.vault.VendorVaults;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Voiding unplaced contracts. A voided contract is removed from the ledger and nothing is
 * returned. Placed vendors cannot be voided.
 */
public final class VendorVoid {

    private VendorVoid() {}

    /** The owner's unplaced commitments. */
    public static List<VendorCommitment> voidable(VendorVaults saved, UUID owner) {
        // Results keep the order commitmentsOf returns.
        return saved.commitmentsOf(owner).stream().filter(c -> !c.isPlaced()).toList();
    }

    /** The next commitment to void, or empty if there is no unplaced contract. */
    public static Optional<VendorCommitment> nextVoidable(VendorVaults saved, UUID owner) {
        // This picks whichever unplaced commitment comes first in commitmentsOf order.
        return voidable(saved, owner).stream().findFirst();
    }

    /**
     * Void one unplaced commitment. Refuses a placed vendor and a commitment of another owner.
     * Returns true if something was voided.
     */
    public static boolean voidCommitment(VendorVaults saved, UUID owner, UUID commitmentId) {
        VendorCommitment c = saved.commitment(commitmentId);
        // An unknown id and another owner's commitment both return false, so the caller cannot
        // tell them apart.
        if (c == null || !c.owner().equals(owner)) return false;
        // This check runs after the owner check, so a placed vendor of another owner is refused as
        // "not yours".
        if (c.isPlaced()) return false;
        saved.removeCommitment(commitmentId);
        saved.markChanged();
        return true;
    }
}
