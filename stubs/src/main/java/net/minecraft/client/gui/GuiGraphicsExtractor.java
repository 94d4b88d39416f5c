// Stand-in for Minecraft 26.3's GuiGraphicsExtractor: records the text, items and tooltip it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {
    }

    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private List<String> tooltip = List.of();
    private int offsetX;
    private int offsetY;

    /** Moves the origin of later draw calls (container screens draw labels relative to their panel). */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void text(Font font, String text, int x, int y, int argb) {
        texts.add(new DrawnText(text, x + offsetX, y + offsetY, argb));
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text.getString(), x, y, argb);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, Font.plain(text), x, y, argb);
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new DrawnItem(stack, x + offsetX, y + offsetY));
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    /** Draws the count text at the slot's lower right. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (countText != null) text(font, countText, x + 17 - Font.GLYPH_WIDTH * countText.length(), y + 9, 0xFFFFFFFF);
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip = lines.stream().map(Font::plain).toList();
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public List<DrawnItem> items() {
        return items;
    }

    public List<String> tooltip() {
        return tooltip;
    }

    /** Every drawn text, one per line in draw order, then the tooltip lines. */
    public String allText() {
        List<String> lines = new ArrayList<>();
        texts.forEach(t -> lines.add(t.text()));
        lines.addAll(tooltip);
        return String.join("\n", lines);
    }
}
