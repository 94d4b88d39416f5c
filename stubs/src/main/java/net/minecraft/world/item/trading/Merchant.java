// Stand-in for Minecraft 26.3's Merchant: what a trader provides, and opening its trading screen.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    default boolean canRestock() {
        return false;
    }

    SoundEvent getNotifyTradeSound();

    boolean isClientSide();

    boolean stillValid(Player player);

    /** Opens a {@link MerchantMenu} on this merchant for {@code player} and sends it the offers. */
    default void openTradingScreen(Player player, Component displayName, int level) {
        OptionalInt id = player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), displayName));
        if (id.isPresent() && !getOffers().isEmpty()) {
            player.sendMerchantOffers(id.getAsInt(), getOffers(), level, getVillagerXp(), showProgressBar(), canRestock());
        }
    }
}
