package com.soldelio.vendor.vendor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Composes status lines for an owner's vendors: notices, placed vendors with time left, and
 * summaries. Pure: commitments + notices + a clock in, lines out.
 */
public final class VendorStatusLines {

    /** How many rows are shown; anything beyond folds into a "more" summary row. */
    public static final int MAX_ENTRIES = 3;

    /** Lines longer than this are truncated. */
    public static final int MAX_ENTRY_CHARS = 120;

    private VendorStatusLines() {}

    /**
     * The rows for one owner: notices first (newest first), then placed vendors with time left
     * (soonest to expire first), then a count of unplaced contracts and a "more" summary.
     */
    public static List<Component> build(List<VendorCommitment> commitments,
                                        List<VendorNotice> notices, long nowGameTime) {
        List<Component> out = new ArrayList<>();

        List<VendorNotice> newestFirst = new ArrayList<>(notices);
        // List.sort is stable, so notices with the same tick keep their input order.
        newestFirst.sort(Comparator.comparingLong(VendorNotice::atGameTime).reversed());

        List<VendorCommitment> placed = new ArrayList<>();
        int commitmentCount = 0;
        for (VendorCommitment c : commitments) {
            if (c.isPlaced()) placed.add(c);
            else commitmentCount++;
        }
        // The soonest deadline comes first, so the vendor closest to expiring is shown before
        // others.
        placed.sort(Comparator.comparingLong(VendorCommitment::expiresAt));

        // All unplaced contracts share a single row, however many there are.
        int total = newestFirst.size() + placed.size() + (commitmentCount > 0 ? 1 : 0);
        // If everything can't fit, keep one row free to say how much was left out.
        int room = total > MAX_ENTRIES ? MAX_ENTRIES - 1 : MAX_ENTRIES;

        for (VendorNotice n : newestFirst) {
            if (out.size() >= room) break;
            out.add(clamp(noticeLine(n)));
        }
        for (VendorCommitment c : placed) {
            if (out.size() >= room) break;
            out.add(clamp(liveLine(c, nowGameTime)));
        }
        if (commitmentCount > 0 && out.size() < room) {
            out.add(clamp(Component.translatable("gui.jrhvendor.status.contracts", commitmentCount)));
        }

        int shown = out.size();
        // This is true only when rows were cut. Room was then MAX_ENTRIES - 1, so the output never
        // exceeds MAX_ENTRIES rows.
        if (total > shown) {
            out.add(clamp(Component.translatable("gui.jrhvendor.status.more", total - shown)));
        }
        return out;
    }

    /** A placed vendor: where it stands and how many whole days are left. */
    public static Component liveLine(VendorCommitment c, long nowGameTime) {
        // A placed commitment without a pos shows only its dimension.
        return Component.translatable("gui.jrhvendor.status.live",
                where(c.dimension().orElse(null), c.pos().orElse(null)),
                VendorClock.wholeDaysRemaining(nowGameTime, c.expiresAt()));
    }

    /** A notice line: killed shows cause and refunded days; expired shows only the location. */
    public static Component noticeLine(VendorNotice n) {
        return switch (n.kind()) {
            case KILLED -> Component.translatable("gui.jrhvendor.status.killed",
                    where(n.dimension(), n.pos()), n.cause(), n.days());
            case EXPIRED -> Component.translatable("gui.jrhvendor.status.expired",
                    where(n.dimension(), n.pos()));
        };
    }

    /**
     * The dimension path and block coordinates as text; "?" for an unknown dimension, and only the
     * dimension when there is no position.
     */
    public static String where(Identifier dim, BlockPos pos) {
        String dimName = dim == null ? "?" : dim.getPath();
        return pos == null ? dimName : dimName + " " + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static Component clamp(Component line) {
        String s = line.getString();
        if (s.length() <= MAX_ENTRY_CHARS) return line;
        // The text is cut to 119 characters plus an ellipsis, so it is exactly MAX_ENTRY_CHARS
        // long. The result is plain literal text, so translation and styling are lost.
        return Component.literal(s.substring(0, MAX_ENTRY_CHARS - 1) + "\u2026");
    }
}
