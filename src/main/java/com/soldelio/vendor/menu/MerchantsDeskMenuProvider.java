package com.soldelio.vendor.menu;

import com.soldelio.vendor.vault.PlayerVault;
import com.soldelio.vendor.vault.VaultLock;
import com.soldelio.vendor.vault.VendorVaults;
import com.soldelio.vendor.vendor.VendorCommitment;
import com.soldelio.vendor.vendor.VendorLedger;
import com.soldelio.vendor.vendor.VendorStatusLines;
import com.soldelio.vendor.vendor.VendorVoid;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Opens the {@link VaultMenu} for the vault's owner.  Notices are sent along
 * on open, then cleared.
 *
 * <p>The window summary ships as a {@link VaultStatus} built from the
 * {@link VendorStatusLines} facts.
 */
public final class MerchantsDeskMenuProvider implements ExtendedMenuProvider<VaultOpenData> {
    private final VendorVaults saved;
    private final UUID owner;
    /** Carried to the {@link VaultMenu}, which releases the lock on close. */
    private final VaultLock lock;
    private final VaultLock.Holder holder;

    public MerchantsDeskMenuProvider(VendorVaults saved, UUID owner, VaultLock lock, VaultLock.Holder holder) {
        this.saved = saved;
        this.owner = owner;
        this.lock = lock;
        this.holder = holder;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.jrhvendor.merchants_desk");
    }

    @Override
    public VaultOpenData getScreenOpeningData(ServerPlayer player) {
        // Deliver pending claims before reading the vault.
        VendorLedger.deliverPendingClaims(saved, owner);
        PlayerVault vault = saved.vault(owner);
        // Overworld game time is the same clock placements are recorded with.
        long now = player.level().getServer().overworld().getGameTime();
        // Status is built before the notices are cleared, so they reach the screen exactly once.
        // Swapping these steps would ship an empty notice list.
        VaultStatus status = status(saved, owner, now);
        vault.clearNotices();
        // This persists both the delivered claims and the cleared notices.
        saved.markChanged();
        return new VaultOpenData(vault.trades(), status);
    }

    /** The owner's status readout at {@code now}, as the desk screen shows it. */
    public static VaultStatus status(VendorVaults saved, UUID owner, long now) {
        Optional<VendorCommitment> next = VendorVoid.nextVoidable(saved, owner);
        return new VaultStatus(
                VendorStatusLines.build(saved.commitmentsOf(owner), saved.vault(owner).notices(), now),
                saved.atVendorLimit(owner),
                saved.commitmentCount(owner),
                next.map(VendorCommitment::id),
                next.map(VendorCommitment::days).orElse(0));
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new VaultMenu(containerId, playerInventory, saved, owner, lock, holder);
    }
}
