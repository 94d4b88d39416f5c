package com.soldelio.vendor.menu;

import com.soldelio.vendor.vendor.VendorStatusLines;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The desk screen's status readout, built on the server: the panel lines, whether the owner is
 * at the vendor limit, how many commitments they hold, and the contract the void button would void.
 *
 * @param voidable     the commitment the void button targets, if any
 * @param voidableDays that commitment's days, shown when the button is armed
 */
public record VaultStatus(List<Component> lines, boolean atVendorLimit, int commitmentCount,
                          Optional<UUID> voidable, int voidableDays) {

    public static final VaultStatus EMPTY = new VaultStatus(List.of(), false, 0, Optional.empty(), 0);

    public static final StreamCodec<RegistryFriendlyByteBuf, VaultStatus> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, ComponentSerialization.STREAM_CODEC, VendorStatusLines.MAX_ENTRIES),
            VaultStatus::lines,
            ByteBufCodecs.BOOL, VaultStatus::atVendorLimit,
            ByteBufCodecs.VAR_INT, VaultStatus::commitmentCount,
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), VaultStatus::voidable,
            ByteBufCodecs.VAR_INT, VaultStatus::voidableDays,
            VaultStatus::new);

    public VaultStatus {
        lines = List.copyOf(lines);
    }
}
