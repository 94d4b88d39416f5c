package com.soldelio.vendor.menu;

import com.soldelio.vendor.vault.TradeConfig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** What the client's {@link VaultMenu} is built from when the desk opens: the trade rows and the status. */
public record VaultOpenData(TradeConfig trades, VaultStatus status) {

    public static final StreamCodec<RegistryFriendlyByteBuf, VaultOpenData> STREAM_CODEC = StreamCodec.composite(
            TradeConfig.STREAM_CODEC, VaultOpenData::trades,
            VaultStatus.STREAM_CODEC, VaultOpenData::status,
            VaultOpenData::new);
}
