package com.soldelio.vendor.till;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * The merchant menu a vendor shows its buyers. An offer matched by the presented payment
 * is only handed out if the session still allows that trade against the live vault.
 */
public final class VendorOffers extends MerchantOffers {

    /**
     * Transient keeps the session out of the list's Java serialization.
     */
    private final transient TradeSession session;

    public VendorOffers(TradeSession session) {
        this.session = session;
    }

    @Override
    public MerchantOffer getRecipeFor(ItemStack payA, ItemStack payB, int selectionHint) {
        MerchantOffer offer = super.getRecipeFor(payA, payB, selectionHint);
        if (offer == null) return null;
        // The offer's position in this list is the spec index, which the session keeps aligned.
        // Returning null makes the payment match no offer.
        return session.mayTrade(indexOf(offer), payA, payB) ? offer : null;
    }
}
