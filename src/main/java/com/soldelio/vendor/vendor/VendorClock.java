package com.soldelio.vendor.vendor;

/**
 * Pure time arithmetic for vendor contracts. Server ticks (game time), not wall clock.
 *
 * <p>A contract holds a number of whole days. Once a Vendor is placed that window becomes
 * a fixed point in time: {@code expiresAt = placedAt + days * TICKS_PER_DAY}. An unplaced
 * contract ticks nothing down; only a placed Vendor counts toward its deadline.
 */
public final class VendorClock {
    /** A game day in ticks. */
    public static final long TICKS_PER_DAY = 24000L;

    /** How many days a freshly issued contract holds. */
    public static final int FRESH_CONTRACT_DAYS = 7;

    /** Smallest number of days a contract holds. */
    public static final int MIN_CONTRACT_DAYS = 1;

    private VendorClock() {}

    /** The game-time tick a vendor placed at {@code placedAtGameTime} for {@code days} expires at. */
    public static long expiryTick(long placedAtGameTime, int days) {
        // The cast to long comes before the multiply, so a large day count cannot overflow int.
        // For example, 7 days placed at tick 1000 expire at 1000 + 168000 = 169000.
        return placedAtGameTime + (long) days * TICKS_PER_DAY;
    }

    /** Whole days remaining in a placed vendor's window. Floors partial days. */
    public static int wholeDaysRemaining(long now, long expiresAt) {
        long remaining = expiresAt - now;
        if (remaining <= 0) return 0;
        // Partial days are floored. 47999 ticks left shows as 1 day, and 23999 ticks left shows as
        // 0.
        return (int) (remaining / TICKS_PER_DAY);
    }

    /** True once the window has run out. */
    public static boolean hasExpired(long now, long expiresAt) {
        // The deadline tick itself counts as expired, so refundDays is already 0 at that tick.
        return now >= expiresAt;
    }

    /**
     * Days to refund when a vendor is lost: the whole days remaining, but at least
     * {@link #MIN_CONTRACT_DAYS}, or 0 if already past the deadline.
     */
    public static int refundDays(long now, long expiresAt) {
        if (hasExpired(now, expiresAt)) return 0;
        int tail = wholeDaysRemaining(now, expiresAt);
        // Any time left refunds at least one day. For example, 100 ticks left gives 1, and only a
        // window that has run out gives 0.
        return Math.max(MIN_CONTRACT_DAYS, tail);
    }
}
