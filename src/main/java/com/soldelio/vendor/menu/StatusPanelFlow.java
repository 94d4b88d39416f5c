package com.soldelio.vendor.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a list of variable-height text blocks into the status panel, top
 * down, and drops whatever overflows, so the panel cannot paint past its
 * bottom edge.
 */
public final class StatusPanelFlow {
    private StatusPanelFlow() {}

    /**
     * @param ys       y for each block that fits, in input order
     * @param shown    how many blocks were placed
     * @param dropped  how many were cut
     * @param moreY    where to draw "+N more", or -1 when nothing was cut
     */
    public record Layout(List<Integer> ys, int shown, int dropped, int moreY) { }

    /**
     * @param lineCounts number of display lines each block wraps to (at least 1)
     */
    public static Layout fit(List<Integer> lineCounts) {
        int bottom = VaultMenuLayout.statusRegionBottom();
        // Each line is 10 px and blocks are 4 px apart. For example, [1, 2] from y=76 gives 76 and
        // 90, and the next block would start at 114.
        Layout all = place(lineCounts, bottom);
        if (all.dropped() == 0) {
            return all;
        }
        // Overflow: reserve a line at the bottom for the "+N more" marker.
        Layout trimmed = place(lineCounts, bottom - 10);
        return new Layout(trimmed.ys(), trimmed.shown(), trimmed.dropped(), bottom - 10);
    }

    private static Layout place(List<Integer> lineCounts, int bottom) {
        List<Integer> ys = new ArrayList<>();
        int y = 76;
        int shown = 0;
        for (int lines : lineCounts) {
            // Counts of zero or below still take one line.
            int height = Math.max(1, lines) * 10;
            if (y + height > bottom) {
                // Placement stops at the first block that does not fit, so later, smaller blocks
                // never jump ahead and order is kept.
                break;
            }
            ys.add(y);
            y += height + 4;
            shown++;
        }
        return new Layout(List.copyOf(ys), shown, lineCounts.size() - shown, -1);
    }

    /**
     * y for each label, stacked top down; each takes as many lines as its
     * entry in {@code lineCounts} (at least 1).
     */
    public static List<Integer> labelYs(List<Integer> lineCounts) {
        List<Integer> ys = new ArrayList<>();
        // Labels start at 34 with no gap between them and no bottom limit.
        int y = 34;
        for (int lines : lineCounts) {
            ys.add(y);
            y += Math.max(1, lines) * 10;
        }
        return ys;
    }
}
