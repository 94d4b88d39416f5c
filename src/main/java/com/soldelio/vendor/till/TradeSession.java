package com.soldelio.vendor.till;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.trade.PaymentValidity;
import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * A live buying session at one vendor: the offers currently on offer to one buyer, and the
 * lock that says this vendor is busy.
 *
 * <p>The {@link VendorOffers} list is the menu the client was sent; the server also checks
 * every trade against the saved vault the moment it happens, so a stale menu can mislead a
 * buyer but never over-spend a vendor.
 */
public final class TradeSession {

    private final VendorVaults saved;
    private final UUID owner;
    private final VaultLock lock;
    private final VaultLock.Holder holder;
    private final ServerPlayer buyer;
    private final UUID commitmentId;
    private final VendorOffers offers;
    /**
     * Kept parallel to offers: entry i here is the spec behind offer i. The index-based lookups in
     * mayTrade and onTraded depend on this.
     */
    private final List<TradeSpec> specs = new ArrayList<>();
    private boolean closed;

    public TradeSession(VendorVaults saved, UUID owner, VaultLock lock, VaultLock.Holder holder,
            ServerPlayer buyer, UUID commitmentId) {
        this.saved = saved;
        this.owner = owner;
        this.lock = lock;
        this.holder = holder;
        this.buyer = buyer;
        this.commitmentId = commitmentId;
        // The menu is created before rebuild fills it, and it calls back into this session's
        // mayTrade.
        this.offers = new VendorOffers(this);
        rebuild();
    }

    public VendorOffers offers() {
        return offers;
    }

    public UUID owner() {
        return owner;
    }

    public ServerPlayer buyer() {
        return buyer;
    }

    /** Whether this session still owns the lock, and may therefore settle anything. */
    public boolean isOpen() {
        return !closed && lock.isHeldBy(owner, holder);
    }

    /** Repopulate the on-offer menu from the vault's current trades and stock. */
    private void rebuild() {
        // Both lists are cleared and refilled together so their indexes stay aligned.
        offers.clear();
        specs.clear();
        PlayerVault vault = saved.vault(owner);
        specs.addAll(ShopOffers.specsOf(vault.trades()));
        for (TradeSpec spec : specs) {
            offers.add(ShopOffers.offerFor(vault, spec));
        }
    }

    /** Whether the presented offer may be traded right now (see {@link ShopOffers#mayTrade}). */
    public boolean mayTrade(int index, ItemStack presentedA, ItemStack presentedB) {
        // Index is -1 when the menu could not find the offer.
        if (closed || index < 0 || index >= specs.size()) return false;
        return ShopOffers.mayTrade(saved, owner, commitmentId, lock, holder, specs.get(index), presentedA, presentedB);
    }

    /**
     * The buyer traded one offer. Settles it against the saved vault; if the till refuses,
     * the goods are taken back from the buyer and the payment returned. Either way the menu
     * is rebuilt from the vault and re-sent.
     */
    public void onTraded(MerchantOffer offer) {
        int index = offers.indexOf(offer);
        if (index < 0 || index >= specs.size()) {
            // Nothing to settle.
            JRHVendor.LOG.error("[jrhvendor] traded an offer that is not in the session's list");
            return;
        }
        TradeSpec spec = specs.get(index);

        // By this point vanilla has already moved the goods and payment, so the vault has to be
        // re-planned live; the menu's use count is not trusted.
        if (VendorTill.execute(saved.vault(owner), spec)) {
            saved.markChanged();
        } else {
            // The vault cannot settle what vanilla already completed: take the goods back
            // from the buyer and return the payment.
            JRHVendor.LOG.error("[jrhvendor] the till refused a trade vanilla had already completed; "
                    + "clawing it back rather than creating items");
            clawBack(spec);
        }
        // Rebuilt on both paths so the use counts match the vault's real stock.
        rebuild();
        pushOffers();
    }

    private void clawBack(TradeSpec spec) {
        removeFromBuyer(spec.goods());
        giveToBuyer(spec.payA());
        if (spec.hasPayB()) giveToBuyer(spec.payB());
    }

    /**
     * Best effort: if the buyer holds fewer matching plain stacks than the goods count, only what
     * is found is taken.
     */
    private void removeFromBuyer(ItemStack goods) {
        int remaining = goods.getCount();
        for (int slot = 0; slot < buyer.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = buyer.getInventory().getItem(slot);
            // This is the till's own withdrawal test, so only the same kind of plain stack that
            // was sold is taken back.
            if (stack.isEmpty() || !stack.is(goods.getItem()) || !PaymentValidity.isValidPayment(stack)) continue;
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
        }
    }

    /** Put {@code payment} into the buyer's inventory, dropping what does not fit. */
    private void giveToBuyer(ItemStack payment) {
        // Works on a copy because Inventory.add shrinks the stack it stores; without it the spec's
        // payment would be emptied.
        ItemStack give = payment.copy();
        // Anything add could not fit stays in give, and only that remainder is dropped.
        if (buyer.getInventory().add(give) || give.isEmpty()) return;
        ItemEntity drop = buyer.createItemStackToDrop(give, false, false);
        if (drop != null) buyer.level().addFreshEntity(drop);
    }

    /** Re-send this session's menu to the buyer's open container. */
    public void pushOffers() {
        if (buyer.containerMenu == null) return;
        buyer.sendMerchantOffers(buyer.containerMenu.containerId, offers, 1, 0, false, false);
    }

    /** End the session and release the lock. Idempotent. */
    public void close() {
        // Returning early on a second call makes sure the lock is released only once.
        if (closed) return;
        closed = true;
        lock.release(owner, holder);
    }
}
