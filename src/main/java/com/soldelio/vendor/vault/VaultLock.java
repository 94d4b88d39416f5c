package com.soldelio.vendor.vault;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vault access lock: one holder at a time per vault.
 *
 * <p>Holders are identity objects tagged by kind — player, vendor or
 * buyer.</p>
 *
 * <p>Scope: in-process and per-server.</p>
 */
public final class VaultLock {

    /** The identity that holds a lock. */
    public record Holder(String kind, UUID id) {

        public static Holder player(UUID playerId) {
            return new Holder("player", playerId);
        }

        public static Holder vendor(UUID entityId) {
            return new Holder("vendor", entityId);
        }

        public static Holder buyer(UUID playerId) {
            return new Holder("buyer", playerId);
        }

        @Override
        public String toString() {
            return kind + ":" + id;
        }
    }

    public static final VaultLock DEFAULT = new VaultLock();

    /**
     * One holder per vault owner. putIfAbsent and two-argument remove are atomic on
     * ConcurrentHashMap.
     */
    private final Map<UUID, Holder> claims = new ConcurrentHashMap<>();

    /** Claim the vault for {@code holder}; re-acquiring by the same holder succeeds. */
    public boolean acquire(UUID vaultOwner, Holder holder) {
        // Atomic, so of two racing acquirers only one sees null.
        Holder existing = claims.putIfAbsent(vaultOwner, holder);
        // Re-entry is decided by equality of kind and id. A player holder and a buyer holder with
        // the same UUID are different holders.
        return existing == null || existing.equals(holder);
    }

    /** Release only if {@code holder} is the current claimant. */
    public void release(UUID vaultOwner, Holder holder) {
        // A no-op unless the current holder equals holder, so a non-holder cannot free someone
        // else's claim.
        claims.remove(vaultOwner, holder);
    }

    public boolean isHeldBy(UUID vaultOwner, Holder holder) {
        // Returns false when the vault is unclaimed, because equals(null) is false.
        return holder.equals(claims.get(vaultOwner));
    }

    public boolean isClaimed(UUID vaultOwner) {
        return claims.containsKey(vaultOwner);
    }

    public Optional<Holder> holderOf(UUID vaultOwner) {
        return Optional.ofNullable(claims.get(vaultOwner));
    }

    /** Release every claim held by {@code holder}. */
    public void releaseAll(Holder holder) {
        // Removes matching claims across all vaults in one pass.
        claims.entrySet().removeIf(e -> e.getValue().equals(holder));
    }

    public int claimCount() {
        return claims.size();
    }
}
