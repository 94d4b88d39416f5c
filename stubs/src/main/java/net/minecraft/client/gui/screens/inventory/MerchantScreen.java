// Stand-in for Minecraft 26.3's MerchantScreen: the title and one text line per offer.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 276, 166);
        this.inventoryLabelX = 107;
    }

    /** Title and inventory label, then "3 minecraft:emerald -> 1 minecraft:diamond" per offer. */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        int y = 18;
        // The game shows each offer as item icons on a trade button, not as a line of text.
        for (MerchantOffer offer : menu.getOffers()) {
            graphics.text(font, offerLine(offer), 5, y, 0xFFFFFFFF);
            y += 20;
        }
    }

    private static String offerLine(MerchantOffer offer) {
        StringBuilder line = new StringBuilder(String.valueOf(offer.getCostA()));
        if (!offer.getCostB().isEmpty()) line.append(" + ").append(offer.getCostB());
        line.append(" -> ").append(offer.getResult());
        if (offer.isOutOfStock()) line.append(" (out of stock)");
        return line.toString();
    }
}
