package com.soldelio.vendor.client;

import com.soldelio.vendor.menu.StatusPanelFlow;
import com.soldelio.vendor.menu.VaultMenu;
import com.soldelio.vendor.menu.VaultMenuLayout;
import com.soldelio.vendor.net.VendorPayloads;
import com.soldelio.vendor.vault.GhostEntry;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.TradeConfig;
import com.soldelio.vendor.vault.TradeRow;
import com.soldelio.vendor.vault.VendorVaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The vendor vault screen: the vault's stash slots, eight trade rows of ghost items (buyer pays A and B,
 * buyer gets), a status panel, and buttons to create a vendor and to void a commitment.
 */
public final class VaultScreen extends AbstractContainerScreen<VaultMenu> {

    private static final int PANEL_BG = 0xFF2B2B2F;
    private static final int PANEL_EDGE = 0xFF6A6A72;
    private static final int SLOT_BG = 0xFF56565E;
    private static final int GHOST_BG = 0xFF3E3A54;
    private static final int GHOST_EDGE = 0xFF7C74A8;
    private static final int STATUS_BG = 0xFF232326;
    private static final int HEADER_BG = 0xFF34343A;
    private static final int TEXT = 0xFFE6E6E6;
    private static final int TEXT_DIM = 0xFF8A8A90;
    private static final int ARROW_ON = 0xFFCFCFD6;
    private static final int ARROW_OFF = 0xFF4A4A50;
    private static final int CLEAR_GLYPH = 0xFFB05050;

    private Button createVendorButton;
    private Button voidButton;
    private boolean voidArmed;

    public VaultScreen(VaultMenu menu, Inventory inventory, Component title) {
        // The screen is 420 by 250; every offset below is relative to leftPos and topPos, inside
        // this frame.
        super(menu, inventory, title, 420, 250);
        this.inventoryLabelX = 8;
        // The inventory label sits 10px above the first inventory row, which starts at y 140.
        this.inventoryLabelY = 130;
    }

    @Override
    protected void init() {
        super.init();
        this.createVendorButton = Button.builder(
                        Component.translatable("gui.jrhvendor.create_vendor"),
                        button -> ClientPlayNetworking.send(new VendorPayloads.CreateVendor()))
                .bounds(this.leftPos + 204,
                        this.topPos + 212,
                        96, 20)
                .build();
        addRenderableWidget(this.createVendorButton);
        // Two-step void: first click arms (the button re-reads itself), second fires the payload.
        // The button disables as soon as voidable() is empty.
        this.voidButton = Button.builder(Component.translatable("gui.jrhvendor.void_idle"), button -> onVoidPressed())
                .bounds(this.leftPos + 306, this.topPos + 218,
                        106, 20)
                .build();
        addRenderableWidget(this.voidButton);
        // Runs once both buttons exist, so they open already matching the current status.
        refreshCreateButton();
    }

    /**
     * Arming only flips voidArmed; the button text changes on the next refreshCreateButton, which
     * runs every background frame.
     */
    private void onVoidPressed() {
        Optional<UUID> target = menu.status().voidable();
        if (target.isEmpty()) {
            // Raced the state change: stand down, the refresh gives the button its idle look.
            this.voidArmed = false;
            return;
        }
        if (!this.voidArmed) {
            this.voidArmed = true;
            return;
        }
        // Sends the target read at this second click and disarms, so a third click arms again
        // rather than resending.
        ClientPlayNetworking.send(new VendorPayloads.VoidCommitment(target.get()));
        this.voidArmed = false;
    }

    /**
     * Keep the buttons in step with the status block the panel reads. The create button disables
     * rather than hides, so "you're at the limit" is legible as a missing action.
     */
    public void refreshCreateButton() {
        // Guards calls made before init has built the buttons.
        if (this.createVendorButton == null) return;
        boolean atLimit = menu.status().atVendorLimit();
        this.createVendorButton.active = !atLimit;
        this.createVendorButton.setTooltip(Tooltip.create(atLimit
                ? Component.translatable("gui.jrhvendor.at_limit", VendorVaults.MAX_VENDORS_PER_PLAYER)
                : Component.translatable("gui.jrhvendor.create_hint")));

        if (this.voidButton == null) return;
        Optional<UUID> target = menu.status().voidable();
        // Nothing voidable any more: drop back to the idle look.
        if (target.isEmpty()) this.voidArmed = false;
        this.voidButton.active = target.isPresent();
        // Armed, the button asks for confirmation and shows the days involved.
        this.voidButton.setMessage(this.voidArmed
                ? Component.translatable("gui.jrhvendor.void_confirm", menu.status().voidableDays())
                : Component.translatable("gui.jrhvendor.void_idle"));
        this.voidButton.setTooltip(Tooltip.create(target.isEmpty()
                ? Component.translatable("gui.jrhvendor.void_none")
                : Component.translatable("gui.jrhvendor.void_hint")));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Refreshed every frame so the buttons follow the status block as it changes, without a
        // separate change hook.
        refreshCreateButton();

        int x = this.leftPos;
        int y = this.topPos;

        // Panel: edge, fill, and every vault slot well.
        g.fill(x - 1, y - 1, x + this.imageWidth + 1, y + this.imageHeight + 1, PANEL_EDGE);
        g.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL_BG);

        for (int i = 0; i < PlayerVault.VAULT_SLOTS; i++) {
            slotCell(g, x + VaultMenuLayout.vaultSlotX(i), y + VaultMenuLayout.vaultSlotY(i), SLOT_BG);
        }

        // Player inventory: three main rows, then the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // 18px slot pitch: column 8 lands at x + 8 + 144 = 152.
                slotCell(g, x + 8 + col * 18, y + 140 + row * 18, SLOT_BG);
            }
        }
        for (int col = 0; col < 9; col++) {
            // 58 is three rows of 18 plus a 4px gap, putting the hotbar at y 198.
            slotCell(g, x + 8 + col * 18, y + 140 + 58, SLOT_BG);
        }

        // Heading bands for the pay and sell columns, with a divider between them.
        int headTop = y + 20 - 2;
        int headBot = y + 20 + 10;
        g.fill(x + VaultMenuLayout.payHeaderX() - 2, headTop,
                x + VaultMenuLayout.payHeaderX() + VaultMenuLayout.payHeaderWidth(), headBot, HEADER_BG);
        g.fill(x + VaultMenuLayout.sellHeaderX() - 1, headTop,
                x + VaultMenuLayout.sellHeaderX() + VaultMenuLayout.sellHeaderWidth(), headBot, HEADER_BG);
        g.fill(x + VaultMenuLayout.dividerX(), headTop, x + VaultMenuLayout.dividerX() + 1, headBot, PANEL_EDGE);

        // Ghost wells for every trade row, drawn before the item, count, and arrow passes.
        for (int row = 0; row < TradeConfig.ROWS; row++) {
            for (TradeRow.Ghost ghost : TradeRow.Ghost.VALUES) {
                int gx = x + VaultMenuLayout.ghostX(ghost);
                int gy = y + VaultMenuLayout.ghostY(row);
                // 18px edge square behind a 16px fill, the same shape slotCell draws.
                g.fill(gx - 1, gy - 1, gx + 17, gy + 17, GHOST_EDGE);
                g.fill(gx, gy, gx + 16, gy + 16, GHOST_BG);
            }
        }

        // Status panel well (the content is drawn in statusPanel()), and the stake slot's well.
        int sx = x + 306;
        int sy = y + 18;
        // 106 wide from x 306, the same column the void button uses below the well; the well ends
        // at y 214, above the button at 218.
        g.fill(sx - 1, sy - 1, sx + 106 + 1,
                sy + 196 + 1, PANEL_EDGE);
        g.fill(sx, sy, sx + 106, sy + 196, STATUS_BG);

        // slotCell already steps out one pixel, so the inner square starts at (178, 211).
        slotCell(g, x + 179 - 1, y + 212 - 1, SLOT_BG);
    }

    private static void slotCell(GuiGraphicsExtractor g, int x, int y, int slotBg) {
        // Outer 18px square in the given colour, then a 16px inner square in a fixed dark fill.
        g.fill(x - 1, y - 1, x + 17, y + 17, slotBg);
        g.fill(x, y, x + 16, y + 16, 0xFF2E2E33);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);

        heading(g, Component.translatable("gui.jrhvendor.buyer_pays"),
                VaultMenuLayout.payHeaderX(), VaultMenuLayout.payHeaderWidth());
        heading(g, Component.translatable("gui.jrhvendor.buyer_gets"),
                VaultMenuLayout.sellHeaderX(), VaultMenuLayout.sellHeaderWidth());

        TradeConfig config = menu.tradeConfig();
        for (int row = 0; row < TradeConfig.ROWS; row++) {
            int ry = VaultMenuLayout.tradeRowY(row);

            // Row number and the pay-to-sell arrow glyph.
            g.text(font, String.valueOf(row + 1), 178, ry + 5, TEXT_DIM);
            g.text(font, "→", VaultMenuLayout.arrowGlyphX(), ry + 5, TEXT_DIM);

            // Clear-row affordance: a plain glyph, no outline.
            g.text(font, "x", VaultMenuLayout.clearButtonX() + 3, VaultMenuLayout.clearButtonY(row) + 2, CLEAR_GLYPH);

            TradeRow tradeRow = config.row(row);
            for (TradeRow.Ghost ghost : TradeRow.Ghost.VALUES) {
                GhostEntry entry = tradeRow.ghost(ghost);
                int gx = VaultMenuLayout.ghostX(ghost);
                int gy = VaultMenuLayout.ghostY(row);
                // fakeItem because this is a template, not a real stack; the count is always drawn,
                // count 1 included.
                entry.resolve().ifPresent(item -> {
                    ItemStack template = new ItemStack(item);
                    g.fakeItem(template, gx, gy);
                    // Passing the count as text draws it for every count, including 1.
                    g.itemDecorations(font, template, gx, gy, String.valueOf(entry.count()));
                });

                // Count up/down arrows: lit only for a filled ghost whose count is not fixed.
                boolean live = !entry.isEmpty() && !entry.countIsFixed();
                int ax = VaultMenuLayout.arrowX(ghost);
                arrow(g, ax, VaultMenuLayout.arrowUpY(row), true, live);
                arrow(g, ax, VaultMenuLayout.arrowDownY(row), false, live);
            }
        }

        // Status panel: header, counts, then the per-commitment lines, clipped to the panel.
        statusPanel(g);

        g.text(font, Component.translatable("gui.jrhvendor.stake"), 178, 200, TEXT_DIM);
    }

    private void statusPanel(GuiGraphicsExtractor g) {
        g.enableScissor(VaultMenuLayout.statusClipLeft(), VaultMenuLayout.statusClipTop(),
                VaultMenuLayout.statusClipRight(), VaultMenuLayout.statusClipBottom());
        // The finally keeps enable and disable paired even if text layout throws.
        try {
            g.text(font, Component.translatable("gui.jrhvendor.status"), 310, 22, TEXT);
            List<Component> labels = List.of(
                    Component.translatable("gui.jrhvendor.slots_free", menu.vaultFreeSlots()),
                    Component.translatable("gui.jrhvendor.trades_set", menu.configuredTradeCount()));
            List<List<FormattedCharSequence>> wrappedLabels = new ArrayList<>();
            List<Integer> labelLines = new ArrayList<>();
            for (Component label : labels) {
                // 98px wrap inside the 106px well: text starts at 310, 4px in from 306, and ends
                // at 408, 4px short of 412.
                List<FormattedCharSequence> wrapped = font.split(label, 98);
                wrappedLabels.add(wrapped);
                labelLines.add(wrapped.size());
            }
            List<Integer> labelYs = StatusPanelFlow.labelYs(labelLines);
            for (int i = 0; i < wrappedLabels.size(); i++) {
                // Each count label shows at most two wrapped lines.
                drawLines(g, wrappedLabels.get(i), labelYs.get(i), 2);
            }

            List<Component> entries = menu.status().lines();
            List<List<FormattedCharSequence>> wrappedEntries = new ArrayList<>();
            List<Integer> entryLines = new ArrayList<>();
            for (Component entry : entries) {
                List<FormattedCharSequence> wrapped = font.split(entry, 98);
                wrappedEntries.add(wrapped);
                entryLines.add(wrapped.size());
            }
            // The flow decides how many whole entries fit and where each starts; entries are never
            // cut partway.
            StatusPanelFlow.Layout flow = StatusPanelFlow.fit(entryLines);
            for (int i = 0; i < flow.shown(); i++) {
                // No line cap here, since fit already reserved space for every line of each shown
                // entry.
                drawLines(g, wrappedEntries.get(i), flow.ys().get(i), Integer.MAX_VALUE);
            }
            // Entries that did not fit are summarised as a count rather than drawn.
            if (flow.dropped() > 0) {
                g.text(font, Component.translatable("gui.jrhvendor.status.more", flow.dropped()),
                        310, flow.moreY(), TEXT_DIM);
            }
        } finally {
            g.disableScissor();
        }
    }

    /** Draws up to {@code cap} lines in the dim text colour at the panel's 10px line pitch. */
    private void drawLines(GuiGraphicsExtractor g, List<FormattedCharSequence> lines, int y, int cap) {
        int drawn = 0;
        for (FormattedCharSequence line : lines) {
            // A cap of 0 or less draws nothing.
            if (drawn >= cap) break;
            g.text(font, line, 310, y + drawn * 10, TEXT_DIM);
            drawn++;
        }
    }

    /**
     * Heading text drawn over the band painted in {@link #extractBackground}, clipped to the band by a
     * scissor.
     */
    private void heading(GuiGraphicsExtractor g, Component text, int bandX, int bandWidth) {
        // Clips to the band painted in the background pass, so a long heading cannot spill past
        // its column.
        g.enableScissor(bandX, 18, bandX + bandWidth, 30);
        try {
            g.text(font, text, bandX, 20, TEXT);
        } finally {
            g.disableScissor();
        }
    }

    /**
     * A small stepped triangle, four rows high. Pointing up raises, pointing down lowers; brightness
     * says whether it can fire.
     */
    private static void arrow(GuiGraphicsExtractor g, int x, int y, boolean up, boolean live) {
        int tone = live ? ARROW_ON : ARROW_OFF;
        for (int i = 0; i < 4; i++) {
            // Up gives half-widths 1, 2, 3, 4 and down gives 4, 3, 2, 1; each row is centred on x
            // + 4, so the widest row covers x to x + 8.
            int width = up ? i + 1 : 4 - i;
            int cx = x + 4 - width;
            g.fill(cx, y + i, cx + width * 2, y + i + 1, tone);
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractTooltip(g, mouseX, mouseY);
        // Hit boxes use the same leftPos/topPos-relative coordinates as the layout.
        int mx = mouseX - this.leftPos;
        int my = mouseY - this.topPos;
        // Hovering a ghost shows its role, its count, and a usage hint.
        for (int row = 0; row < TradeConfig.ROWS; row++) {
            for (TradeRow.Ghost ghost : TradeRow.Ghost.VALUES) {
                // Empty ghosts get a tooltip too, showing their count; the first hit wins.
                if (inBox(mx, my, VaultMenuLayout.ghostX(ghost), VaultMenuLayout.ghostY(row), 16, 16)) {
                    GhostEntry entry = menu.tradeConfig().row(row).ghost(ghost);
                    List<FormattedCharSequence> tip = new ArrayList<>();
                    tip.add(ghostRoleText(ghost).getVisualOrderText());
                    tip.add(Component.translatable("tooltip.jrhvendor.ghost_count", entry.count()).getVisualOrderText());
                    tip.add(Component.translatable("tooltip.jrhvendor.ghost_hint").getVisualOrderText());
                    g.setTooltipForNextFrame(tip, mouseX, mouseY);
                    return;
                }
            }
        }
    }

    /** The role line for a ghost's tooltip: which column it is. */
    public static Component ghostRoleText(TradeRow.Ghost ghost) {
        return switch (ghost) {
            case PAY_A -> Component.translatable("tooltip.jrhvendor.pay_a");
            case PAY_B -> Component.translatable("tooltip.jrhvendor.pay_b");
            case SELL -> Component.translatable("tooltip.jrhvendor.sell");
        };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Fractional mouse positions truncate toward zero before the box test.
        int mx = (int) event.x() - this.leftPos;
        int my = (int) event.y() - this.topPos;
        for (int row = 0; row < TradeConfig.ROWS; row++) {
            // The clear box is tested before the row's ghosts, so it wins any overlap.
            if (inBox(mx, my, VaultMenuLayout.clearButtonX(), VaultMenuLayout.clearButtonY(row),
                    12, 12)) {
                ClientPlayNetworking.send(new VendorPayloads.ClearRow(row));
                return true;
            }
            for (TradeRow.Ghost ghost : TradeRow.Ghost.VALUES) {
                int gx = VaultMenuLayout.ghostX(ghost);
                int gy = VaultMenuLayout.ghostY(row);
                GhostEntry entry = menu.tradeConfig().row(row).ghost(ghost);
                if (inBox(mx, my, gx, gy, 16, 16)) {
                    // Right click clears the ghost; any other button opens the item picker for it.
                    if (event.button() == 1) {
                        // The ghost travels as its ordinal, so the order of TradeRow.Ghost
                        // constants is part of the message.
                        ClientPlayNetworking.send(new VendorPayloads.SetGhost(row, ghost.ordinal(), Optional.empty()));
                    } else {
                        // The picker gets this screen as its parent and knows the row and ghost it
                        // is editing.
                        minecraft.setScreenAndShow(new ItemPickerScreen(this, row, ghost));
                    }
                    return true;
                }
                // Count arrows: same regions the label pass draws them into; only a filled ghost
                // whose count is not fixed reacts.
                if (!entry.isEmpty() && !entry.countIsFixed()) {
                    int ax = VaultMenuLayout.arrowX(ghost);
                    // The hit box is 8 by 9, larger than the 8 by 4 triangle drawn for it.
                    if (inBox(mx, my, ax, VaultMenuLayout.arrowUpY(row), 8, 9)) {
                        ClientPlayNetworking.send(new VendorPayloads.AdjustCount(row, ghost.ordinal(), 1));
                        return true;
                    }
                    if (inBox(mx, my, ax, VaultMenuLayout.arrowDownY(row), 8, 9)) {
                        ClientPlayNetworking.send(new VendorPayloads.AdjustCount(row, ghost.ordinal(), -1));
                        return true;
                    }
                }
            }
        }
        // Clicks outside the trade rows fall through to normal slot handling.
        return super.mouseClicked(event, doubled);
    }

    private static boolean inBox(int mx, int my, int x, int y, int w, int h) {
        // Half-open box: a 16 wide box at x covers x to x + 15.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
