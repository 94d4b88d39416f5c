// Stand-in for Minecraft 26.3's MerchantMenu: two payment slots, a result slot from the merchant's offers, and the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    public static final int PAYMENT1_SLOT = 0, RESULT_SLOT = 2, INV_START = 3, INV_END = 39;
    private final Merchant trader;
    private final SimpleContainer tradeSlots = new SimpleContainer(3);
    private MerchantOffer activeOffer;

    /** The client side: offers arrive through {@link #setOffers}. */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        addSlot(new PaymentSlot(0, 136, 37));
        addSlot(new PaymentSlot(1, 162, 37));
        addSlot(new Slot(tradeSlots, 2, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) { return false; }

            @Override
            public void onTake(Player player, ItemStack stack) { takeTrade(); }
        });
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() { return trader.getOffers(); }

    /** The client's copy of the offers, as sent by {@code sendMerchantOffers}. */
    public void setOffers(MerchantOffers offers) {
        trader.overrideOffers(offers);
        updateResult();
    }

    /** Recomputes the result slot from the payment slots. */
    private void updateResult() {
        ItemStack a = tradeSlots.getItem(0), b = tradeSlots.getItem(1);
        // Always passes 0 as the selection hint and does not try the payments swapped, unlike
        // Minecraft's merchant container.
        activeOffer = a.isEmpty() && b.isEmpty() ? null : trader.getOffers().getRecipeFor(a, b, 0);
        tradeSlots.setItem(2, activeOffer == null || activeOffer.isOutOfStock() ? ItemStack.EMPTY : activeOffer.assemble());
    }

    /** The result was taken: the offer takes its payment, counts a use and the merchant is told. */
    private void takeTrade() {
        MerchantOffer offer = activeOffer;
        if (offer == null) return;
        ItemStack a = tradeSlots.getItem(0), b = tradeSlots.getItem(1);
        // Unlike Minecraft, payments are not retried swapped, no trade stat or merchant XP is
        // awarded, and the use is counted here, not in notifyTrade.
        offer.take(a, b);
        offer.increaseUses();
        trader.notifyTrade(offer);
        tradeSlots.setItem(0, a.isEmpty() ? ItemStack.EMPTY : a);
        tradeSlots.setItem(1, b.isEmpty() ? ItemStack.EMPTY : b);
        updateResult();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == RESULT_SLOT) {
            if (roomFor(stack) < stack.getCount()) return ItemStack.EMPTY;
            ItemStack taken = slot.remove(stack.getCount());
            moveItemStackTo(taken, INV_START, INV_END, true);
            slot.onTake(player, taken);
            return original;
        }
        // Inventory stacks go to the payment slots here; Minecraft's merchant menu moves them
        // between the main grid and the hotbar.
        boolean moved = index < RESULT_SLOT
                ? moveItemStackTo(stack, INV_START, INV_END, true)
                : moveItemStackTo(stack, PAYMENT1_SLOT, RESULT_SLOT, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    private int roomFor(ItemStack stack) {
        int room = 0;
        for (int i = INV_START; i < INV_END; i++) {
            ItemStack held = slots.get(i).getItem();
            if (held.isEmpty()) room += stack.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(held, stack)) room += Math.max(0, held.getMaxStackSize() - held.getCount());
        }
        return room;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    /** Closing: the merchant is released and the payments go back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        tradeSlots.setItem(2, ItemStack.EMPTY);
        for (int i = 0; i < 2; i++) {
            ItemStack pay = tradeSlots.removeItemNoUpdate(i);
            if (!trader.isClientSide() && !pay.isEmpty()) player.getInventory().placeItemBackInInventory(pay);
        }
    }

    private final class PaymentSlot extends Slot {
        PaymentSlot(int slot, int x, int y) {
            super(tradeSlots, slot, x, y);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            updateResult();
        }
    }

    /** The client's stand-in for the merchant: holds the offers it was sent. */
    private static final class ClientMerchant implements Merchant {
        private final Player player;
        private MerchantOffers offers = new MerchantOffers();

        ClientMerchant(Player player) {
            this.player = player;
        }

        @Override public void setTradingPlayer(Player player) { }
        @Override public Player getTradingPlayer() { return player; }
        @Override public MerchantOffers getOffers() { return offers; }
        @Override public void overrideOffers(MerchantOffers offers) { this.offers = offers; }
        @Override public void notifyTrade(MerchantOffer offer) { }
        @Override public void notifyTradeUpdated(ItemStack stack) { }
        @Override public int getVillagerXp() { return 0; }
        /**
         * Keeps no XP, where Minecraft's client-side merchant stores the value overrideXp gets.
         */
        @Override public void overrideXp(int xp) { }
        @Override public boolean showProgressBar() { return false; }
        /**
         * Gives no sound, unlike Minecraft's client-side merchant, which gives the villager's yes
         * sound.
         */
        @Override public SoundEvent getNotifyTradeSound() { return null; }
        @Override public boolean isClientSide() { return true; }
        @Override public boolean stillValid(Player player) { return true; }
    }
}
