/*
 * A picker opened over the desk screen for one row's ghost slot: it lists the registry's items,
 * narrows the list as the player types, and sends the clicked item's id to the server before
 * returning to the parent screen. The full list is built once into all. shown holds the current
 * filter's matches, and scroll picks which row of shown appears first. Rendering and clicking both
 * map a grid cell to shown through the same scroll * COLS + cell index.
 */
package com.soldelio.vendor.client;

import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.vault.TradeRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Choose what a ghost stands in for: a scrollable grid of every item the registry holds, with
 * a substring search over display names and a click that sends the choice for the given row
 * and ghost.
 */
public final class ItemPickerScreen extends Screen {
    private static final int PANEL_BG = 0xFF2B2B2F;
    private static final int PANEL_EDGE = 0xFF6A6A72;
    private static final int CELL_BG = 0xFF3A3A40;
    private static final int CELL_HOVER = 0xFF5C6BA8;
    private static final int TEXT_DIM = 0xFF9A9AA2;

    /**
     * Twelve columns of 18 px fill exactly the 216 px between the panel's 8 px margins (232 - 16);
     * eight rows show 96 items at once.
     */
    private static final int COLS = 12;
    private static final int ROWS = 8;
    private static final int CELL = 18;
    private static final int PANEL_W = 232;
    private static final int PANEL_H = 200;

    /**
     * The lower-cased name is computed once per item, so each keystroke only runs contains() over
     * cached strings.
     */
    private record Entry(Identifier id, ItemStack display, String lowerName) {}

    private final VaultScreen parent;
    private final int row;
    private final TradeRow.Ghost ghost;

    private final List<Entry> all = new ArrayList<>();
    private final List<Entry> shown = new ArrayList<>();

    private EditBox search;
    /**
     * Counted in grid rows, not items.
     */
    private int scroll;
    private int left;
    private int top;

    public ItemPickerScreen(VaultScreen parent, int row, TradeRow.Ghost ghost) {
        super(Component.translatable("gui.jrhvendor.pick_item"));
        this.parent = parent;
        this.row = row;
        this.ghost = ghost;
    }

    @Override
    protected void init() {
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;

        // init() runs again whenever the window is resized; this guard keeps the registry scan
        // from repeating and from adding duplicates.
        if (this.all.isEmpty()) {
            // Skip air and any item without a usable default stack.
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) {
                    continue;
                }
                ItemStack stack = item.getDefaultInstance();
                if (stack.isEmpty()) {
                    continue;
                }
                this.all.add(new Entry(BuiltInRegistries.ITEM.getKey(item), stack,
                        stack.getHoverName().getString().toLowerCase(Locale.ROOT)));
            }
        }

        this.search = new EditBox(this.font, this.left + 8, this.top + 20, PANEL_W - 16, 16,
                Component.translatable("gui.jrhvendor.search"));
        this.search.setHint(Component.translatable("gui.jrhvendor.search"));
        this.search.setMaxLength(64);
        // Each edit resets to the first row, so a scroll position from a longer list never starts
        // past the end of the new matches.
        this.search.setResponder(query -> {
            this.scroll = 0;
            applyFilter(query);
        });
        addRenderableWidget(this.search);
        setInitialFocus(this.search);

        applyFilter(this.search.getValue());
    }

    private void applyFilter(String query) {
        this.shown.clear();
        // Trimmed and lower-cased with the root locale to match the cached names; a blank query
        // keeps every entry.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Entry entry : this.all) {
            if (needle.isEmpty() || entry.lowerName().contains(needle)) {
                this.shown.add(entry);
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        g.fill(this.left - 1, this.top - 1, this.left + PANEL_W + 1, this.top + PANEL_H + 1, PANEL_EDGE);
        g.fill(this.left, this.top, this.left + PANEL_W, this.top + PANEL_H, PANEL_BG);
        g.text(this.font, this.title, this.left + 8, this.top + 7, 0xFFE6E6E6);

        // Must match the 42 px offset in cellAt, or hover and clicks would not line up with the
        // drawn cells.
        int gridTop = this.top + 42;
        int hovered = cellAt(mouseX, mouseY);
        for (int i = 0; i < ROWS * COLS; i++) {
            // For example, scroll 2 and i 13 give index 37, drawn in column 1 of the second
            // visible row.
            int index = this.scroll * COLS + i;
            int cx = this.left + 8 + (i % COLS) * CELL;
            int cy = gridTop + (i / COLS) * CELL;
            g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, i == hovered ? CELL_HOVER : CELL_BG);
            if (index < this.shown.size()) {
                g.fakeItem(this.shown.get(index).display(), cx, cy);
            }
        }

        g.text(this.font, Component.translatable("gui.jrhvendor.match_count", this.shown.size()),
                this.left + 8, this.top + PANEL_H - 12, TEXT_DIM);
    }

    /** The grid cell under a point, or {@code -1} off the grid. */
    private int cellAt(double mouseX, double mouseY) {
        int gridTop = this.top + 42;
        // Checked before dividing because the int cast truncates toward zero: a point 5 px left of
        // the grid would give -5 / 18, which becomes column 0.
        if (mouseX < this.left + 8 || mouseY < gridTop) {
            return -1;
        }
        int col = (int) ((mouseX - (this.left + 8)) / CELL);
        int rowIndex = (int) ((mouseY - gridTop) / CELL);
        if (col < 0 || col >= COLS || rowIndex < 0 || rowIndex >= ROWS) {
            return -1;
        }
        // For example, 40 px right of the grid's left edge and 20 px below its top gives column 2,
        // row 1, cell 14.
        return rowIndex * COLS + col;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int cell = cellAt(event.x(), event.y());
        if (cell >= 0) {
            int index = this.scroll * COLS + cell;
            // Empty cells past the end of the matches fall through to the default click handling.
            if (index < this.shown.size()) {
                ClientPlayNetworking.send(new VendorPayloads.SetGhost(
                        this.row, this.ghost.ordinal(), Optional.of(this.shown.get(index).id())));
                // Straight back to the desk once an item is picked.
                this.minecraft.setScreenAndShow(this.parent);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Rows needed minus visible rows, floored at zero: 100 matches need 9 rows, so maxScroll
        // is 1, while 96 or fewer allow no scrolling.
        int maxScroll = Math.max(0, (this.shown.size() + COLS - 1) / COLS - ROWS);
        // signum moves one row per wheel event whatever its size; wheel up (positive deltaY)
        // lowers scroll toward the top.
        this.scroll = Math.clamp(this.scroll - (int) Math.signum(deltaY), 0, maxScroll);
        return true;
    }

    @Override
    public void onClose() {
        // Escape returns to the desk screen instead of closing everything.
        this.minecraft.setScreenAndShow(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the picker is open.
        return false;
    }
}
