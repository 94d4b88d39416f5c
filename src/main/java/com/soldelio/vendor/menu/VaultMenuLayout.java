package com.soldelio.vendor.menu;

import com.soldelio.vendor.vault.TradeRow;

/**
 * The desk screen's geometry, in GUI-relative pixels: the vault grid, the trade-row
 * band (ghost cells, count arrows, clear controls and headings) and the status panel.
 *
 * <p>{@link VaultMenu} places its slots from here and the screen draws and hit-tests
 * from here, so the two cannot drift apart.
 */
public final class VaultMenuLayout {
    private VaultMenuLayout() {}

    /** What a menu index is. Ghost cells are not slots, so they have no role. */
    public enum SlotRole { VAULT, PLAYER_MAIN, PLAYER_HOTBAR, EMERALD_STAKE }

    private static final int VAULT_SLOTS = 54;
    private static final int PLAYER_MAIN_END = VAULT_SLOTS + 27;
    private static final int PLAYER_HOTBAR_END = PLAYER_MAIN_END + 9;
    private static final int STAKE_INDEX = PLAYER_HOTBAR_END;

    /** The trade band's left edge, where the row numbers are drawn. */
    private static final int ROW_NUMBER_X = 178;
    private static final int FIRST_ROW_Y = 32;
    private static final int ROW_PITCH = 20;

    /** The status panel's well, and the text column inside it. */
    private static final int PANEL_LEFT = 306;
    private static final int PANEL_TOP = 18;
    private static final int PANEL_RIGHT = PANEL_LEFT + 106;
    private static final int PANEL_BOTTOM = PANEL_TOP + 196;
    private static final int TEXT_LEFT = 310;
    private static final int WRAP_WIDTH = 98;
    private static final int LINE_PITCH = 10;
    private static final int LABELS_TOP = 34;
    private static final int LABEL_COUNT = 2;
    private static final int LABEL_MAX_LINES = 2;
    private static final int REGION_TOP = 76;
    private static final int REGION_BOTTOM = 206;

    /** The widest glyph is 7 px, so a 98 px wrap holds at least 14 characters a line. */
    private static final int MIN_CHARS_PER_LINE = WRAP_WIDTH / 7;

    public static SlotRole roleOf(int menuIndex) {
        if (menuIndex < 0 || menuIndex > STAKE_INDEX) {
            throw new IndexOutOfBoundsException("no menu slot " + menuIndex);
        }
        if (menuIndex < VAULT_SLOTS) return SlotRole.VAULT;
        if (menuIndex < PLAYER_MAIN_END) return SlotRole.PLAYER_MAIN;
        if (menuIndex < PLAYER_HOTBAR_END) return SlotRole.PLAYER_HOTBAR;
        return SlotRole.EMERALD_STAKE;
    }

    public static int vaultSlotX(int i) {
        return 8 + 18 * (i % 9);
    }

    public static int vaultSlotY(int i) {
        return 18 + 18 * (i / 9);
    }

    public static int tradeRowY(int row) {
        return FIRST_ROW_Y + ROW_PITCH * row;
    }

    public static int ghostX(TradeRow.Ghost ghost) {
        return ROW_NUMBER_X + switch (ghost) {
            case PAY_A -> 10;
            case PAY_B -> 39;
            case SELL -> 79;
        };
    }

    public static int ghostY(int row) {
        return tradeRowY(row);
    }

    /** The up/down arrows sit just right of their ghost cell; each is 8x9. */
    public static int arrowX(TradeRow.Ghost ghost) {
        return ghostX(ghost) + 17;
    }

    public static int arrowUpY(int row) {
        return tradeRowY(row);
    }

    public static int arrowDownY(int row) {
        return arrowUpY(row) + 9;
    }

    /** The pay-to-sell arrow glyph, between the pay-B arrows and the sell cell. */
    public static int arrowGlyphX() {
        return arrowX(TradeRow.Ghost.PAY_B) + 10;
    }

    /** The clear-row control, a 12x12 box. */
    public static int clearButtonX() {
        return ROW_NUMBER_X + 110;
    }

    public static int clearButtonY(int row) {
        return tradeRowY(row) + 2;
    }

    public static int payHeaderX() {
        return 180;
    }

    public static int payHeaderWidth() {
        return 60;
    }

    public static int dividerX() {
        return payHeaderX() + payHeaderWidth() + 2;
    }

    public static int sellHeaderX() {
        return dividerX() + 2;
    }

    public static int sellHeaderWidth() {
        return 58;
    }

    /** The pay band ends before the divider, and the sell band (drawn from one pixel left of its x) starts after it. */
    public static boolean headingsAreSeparated() {
        return payHeaderX() + payHeaderWidth() < dividerX() && dividerX() + 1 <= sellHeaderX() - 1;
    }

    /** The heading strip ends before the status panel's frame. */
    public static boolean headingStripClearsPanel() {
        return sellHeaderX() + sellHeaderWidth() < PANEL_LEFT - 1;
    }

    public static int statusClipLeft() {
        return PANEL_LEFT;
    }

    public static int statusClipTop() {
        return PANEL_TOP;
    }

    public static int statusClipRight() {
        return PANEL_RIGHT;
    }

    public static int statusClipBottom() {
        return PANEL_BOTTOM;
    }

    /** The clip holds the whole text column, wrap width included. */
    public static boolean statusClipContainsText() {
        return statusClipLeft() <= TEXT_LEFT && statusClipRight() >= TEXT_LEFT + WRAP_WIDTH;
    }

    public static boolean statusClipInsidePanel() {
        return statusClipLeft() >= PANEL_LEFT && statusClipRight() <= PANEL_RIGHT
                && statusClipTop() >= PANEL_TOP && statusClipBottom() <= PANEL_BOTTOM;
    }

    /** The notice region runs from y 76 down to here. */
    public static int statusRegionBottom() {
        return REGION_BOTTOM;
    }

    public static int statusRegionLines() {
        return (REGION_BOTTOM - REGION_TOP) / LINE_PITCH;
    }

    public static boolean reservedRegionFitsPanel() {
        return REGION_TOP >= PANEL_TOP && REGION_BOTTOM <= PANEL_BOTTOM;
    }

    /** Both labels, at their two-line allowance, end before the notice region. */
    public static boolean statusLabelsFitAboveRegion() {
        return LABELS_TOP + LABEL_COUNT * LABEL_MAX_LINES * LINE_PITCH <= REGION_TOP;
    }

    /** The most lines a text of {@code chars} characters can wrap to in the panel. */
    public static int worstCaseLines(int chars) {
        return Math.max(1, (chars + MIN_CHARS_PER_LINE - 1) / MIN_CHARS_PER_LINE);
    }
}
