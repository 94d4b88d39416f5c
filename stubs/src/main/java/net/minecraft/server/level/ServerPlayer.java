// Stand-in for Minecraft 26.3's ServerPlayer: a joined player, its menus, its messages and its own client side.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final Minecraft client;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        this.client = new Minecraft(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    /** This player's client side, which becomes the current {@link Minecraft#getInstance()}. */
    public Minecraft client() {
        Minecraft.setCurrent(client);
        return client;
    }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void sendSystemMessage(Component message) { systemMessages.add(message); }
    public void sendOverlayMessage(Component message) { overlayMessages.add(message); }

    /** Every chat/system message this player's client was shown, in order. */
    public List<Component> systemMessages() { return systemMessages; }

    /** Every overlay (action bar) message this player's client was shown, in order. */
    public List<Component> overlayMessages() { return overlayMessages; }

    /** An item entity holding {@code stack} at the player's feet, not yet added to the level; null for an empty stack. */
    public ItemEntity createItemStackToDrop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        return new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
    }

    /**
     * Opens the provider's menu: the server menu from {@code createMenu}; the client menu from the type (for an
     * {@link ExtendedMenuProvider}, from the opening data sent through the type's stream codec); then the screen.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        int id = containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        LocalPlayer local = client.player;
        AbstractContainerMenu clientMenu = provider instanceof ExtendedMenuProvider<?> extended
                && menu.getType() instanceof ExtendedMenuType<?, ?> type
                ? clientMenu(type, extended.getScreenOpeningData(this), id, local.getInventory())
                : menu.getType().create(id, local.getInventory());
        containerMenu = menu;
        menu.setSynchronizer(this::syncClient);
        local.containerMenu = clientMenu;
        syncClient();
        Screen screen = MenuScreens.create(menu.getType(), clientMenu, local.getInventory(), provider.getDisplayName());
        if (screen != null) client.setScreenAndShow(screen);
        return OptionalInt.of(id);
    }

    private static <T extends AbstractContainerMenu, D> T clientMenu(ExtendedMenuType<T, D> type, Object data, int id,
                                                                     Inventory inventory) {
        @SuppressWarnings("unchecked") D value = (D) data;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        type.getStreamCodec().encode(buf, value);
        return type.create(id, inventory, type.getStreamCodec().decode(buf));
    }

    /** Closes the open menu on both sides and the client's screen. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        LocalPlayer local = client.player;
        AbstractContainerMenu clientMenu = local.containerMenu;
        local.containerMenu = null;
        if (clientMenu != null) clientMenu.removed(local);
        if (client.screen != null) client.setScreenAndShow(null);
        syncClient();
    }

    @Override
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
                                   boolean showProgress, boolean canRestock) {
        if (client.player.containerMenu instanceof MerchantMenu menu && menu.containerId == containerId) {
            MerchantOffers copy = new MerchantOffers();
            copy.addAll(offers);
            menu.setOffers(copy);
        }
    }

    /** Copies the inventory, and the open menu's slots and carried stack, to the client side. */
    public void syncClient() {
        LocalPlayer local = client.player;
        for (int i = 0; i < Inventory.SIZE; i++) local.getInventory().setItem(i, getInventory().getItem(i).copy());
        AbstractContainerMenu menu = containerMenu, clientMenu = local.containerMenu;
        if (menu == null || clientMenu == null || menu.containerId != clientMenu.containerId) return;
        for (int i = 0; i < Math.min(menu.slots.size(), clientMenu.slots.size()); i++) {
            clientMenu.slots.get(i).set(menu.slots.get(i).getItem().copy());
        }
        clientMenu.setCarried(menu.getCarried().copy());
    }
}
