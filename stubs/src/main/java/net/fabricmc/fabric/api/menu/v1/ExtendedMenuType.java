// Stand-in for Fabric API's ExtendedMenuType: a MenuType whose client menu is built from opening data sent with a stream codec.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        super((id, inventory) -> {
            throw new UnsupportedOperationException("An ExtendedMenuType needs its opening data");
        });
        this.factory = factory;
        this.codec = codec;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, D> getStreamCodec() {
        return codec;
    }

    public T create(int id, Inventory inventory, D data) {
        return factory.create(id, inventory, data);
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int syncId, Inventory inventory, D data);
    }
}
