package com.soldelio.vendor.till;

import com.soldelio.vendor.trade.PaymentValidity;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.TradeConfig;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.VendorCommitment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

/** The side-effect-free half of vending: what to list and what may be traded. */
public final class ShopOffers {

    private ShopOffers() {}

    /** The sellable trades on a vault, in row order. */
    public static List<TradeSpec> specsOf(TradeConfig config) {
        List<TradeSpec> out = new ArrayList<>();
        for (int i = 0; i < TradeConfig.ROWS; i++) {
            // Rows that are not sellable are skipped, so an index into this list is not a row
            // number.
            TradeSpec.of(config.row(i)).ifPresent(out::add);
        }
        return out;
    }

    /** One merchant offer, its max uses being what the chest can fund now (at least 1; out of stock when none). */
    public static MerchantOffer offerFor(PlayerVault vault, TradeSpec spec) {
        int funded = VendorTill.fundableCount(vault.items(), spec);
        Optional<ItemCost> payB = spec.hasPayB()
                ? Optional.of(new ItemCost(spec.payB().getItem(), spec.payB().getCount()))
                : Optional.empty();
        // The offer is listed even when nothing can be funded: uses are floored at 1 so the count
        // stays positive, and an empty chest is shown through the out-of-stock flag below instead.
        MerchantOffer offer = new MerchantOffer(
                new ItemCost(spec.payA().getItem(), spec.payA().getCount()),
                payB,
                spec.goods().copy(),
                Math.max(1, funded),
                0,
                0.0F);
        if (funded <= 0) {
            offer.setToOutOfStock();
        }
        return offer;
    }

    /**
     * Whether the presented offer may be traded right now: the lock is still held, the
     * commitment is still placed and still theirs, the buyer's payment is a valid payment,
     * and the chest can still fund one more.
     */
    public static boolean mayTrade(
            VendorVaults saved, UUID owner, UUID commitmentId, VaultLock lock,
            VaultLock.Holder holder, TradeSpec spec, ItemStack presentedA, ItemStack presentedB) {
        if (!lock.isHeldBy(owner, holder)) return false;
        VendorCommitment commitment = saved.commitment(commitmentId);
        if (commitment == null || !commitment.isPlaced() || !commitment.owner().equals(owner)) return false;
        if (!PaymentValidity.isValidPayment(presentedA)) return false;
        // A missing second payment is allowed; only a stack actually presented in the second slot
        // must pass the payment test.
        if (!presentedB.isEmpty() && !PaymentValidity.isValidPayment(presentedB)) return false;
        // This check comes last because it plans a whole sale on copies of the live chest, not on
        // the menu's stale use count.
        return VendorTill.canFund(saved.vault(owner).items(), spec);
    }
}
