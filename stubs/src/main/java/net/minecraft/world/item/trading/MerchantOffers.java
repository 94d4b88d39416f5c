// Stand-in for Minecraft 26.3's MerchantOffers: a merchant's list of offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {}

    /** The offer the payments satisfy and that is in stock: the hinted one first, then the first in order. */
    public @Nullable MerchantOffer getRecipeFor(ItemStack payA, ItemStack payB, int selectionHint) {
        if (selectionHint >= 0 && selectionHint < size() && usable(get(selectionHint), payA, payB)) {
            return get(selectionHint);
        }
        for (MerchantOffer offer : this) {
            if (usable(offer, payA, payB)) {
                return offer;
            }
        }
        return null;
    }

    private static boolean usable(MerchantOffer offer, ItemStack payA, ItemStack payB) {
        return !offer.isOutOfStock() && offer.satisfiedBy(payA, payB);
    }
}
