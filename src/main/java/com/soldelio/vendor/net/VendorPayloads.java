/*
 * Defines seven network payload records for the vault menu and vendor actions. Each record pairs a
 * Type id built from JRHVendor.id with a StreamCodec that writes its fields in the order listed.
 * Five records carry edits or requests as plain integers, an optional identifier or a UUID. The
 * two Sync records wrap a VaultStatus or a TradeConfig through those types' own codecs. Each
 * type() returns the record's shared TYPE constant, which lets the networking layer match a
 * payload to its id.
 */
package com.soldelio.vendor.net;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.menu.VaultStatus;
import com.soldelio.vendor.vault.TradeConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom payloads exchanged for the vault menu. They carry plain values
 * (row, ghost, item, delta) rather than container slots.
 */
public final class VendorPayloads {
    /**
     * The private constructor means the class only groups the nested records.
     */
    private VendorPayloads() {}

    /** Assign an item (or nothing) to a ghost slot of a row. */
    public record SetGhost(int row, int ghost, Optional<Identifier> item) implements CustomPacketPayload {
        /**
         * Payloads are matched by this Type id, so the id string has to be the same on both sides.
         */
        public static final Type<SetGhost> TYPE = new Type<>(JRHVendor.id("set_ghost"));
        /**
         * Fields go on the wire as row, then ghost, then item. The optional codec writes a
         * presence boolean before the identifier, so an empty Optional encodes as a single false
         * byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetGhost> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetGhost::row,
                ByteBufCodecs.VAR_INT, SetGhost::ghost,
                ByteBufCodecs.optional(Identifier.STREAM_CODEC), SetGhost::item,
                SetGhost::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Change the stored count of a ghost slot by a delta. */
    public record AdjustCount(int row, int ghost, int delta) implements CustomPacketPayload {
        public static final Type<AdjustCount> TYPE = new Type<>(JRHVendor.id("adjust_count"));
        /**
         * All three fields are VarInts, which keep small row and ghost indices to one byte. A
         * negative delta such as -1 still encodes correctly but takes five bytes, while a delta of
         * 3 takes one.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdjustCount> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, AdjustCount::row,
                ByteBufCodecs.VAR_INT, AdjustCount::ghost,
                ByteBufCodecs.VAR_INT, AdjustCount::delta,
                AdjustCount::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Clear a row. */
    public record ClearRow(int row) implements CustomPacketPayload {
        public static final Type<ClearRow> TYPE = new Type<>(JRHVendor.id("clear_row"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClearRow> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ClearRow::row,
                ClearRow::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Request to create a vendor; carries no data. */
    public record CreateVendor() implements CustomPacketPayload {
        public static final Type<CreateVendor> TYPE = new Type<>(JRHVendor.id("create_vendor"));
        /**
         * The unit codec writes nothing, and decoding yields this one shared instance. Since the
         * record has no components, that instance equals any other CreateVendor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CreateVendor> STREAM_CODEC = StreamCodec.unit(new CreateVendor());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Void the vendor identified by this commitment key. */
    public record VoidCommitment(UUID commitment) implements CustomPacketPayload {
        public static final Type<VoidCommitment> TYPE = new Type<>(JRHVendor.id("void_commitment"));
        /**
         * The UUID is written as two longs, sixteen bytes in all.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, VoidCommitment> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, VoidCommitment::commitment,
                VoidCommitment::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The menu's status readout. */
    public record SyncStatus(VaultStatus status) implements CustomPacketPayload {
        public static final Type<SyncStatus> TYPE = new Type<>(JRHVendor.id("sync_status"));
        /**
         * Encoding is handed wholly to VaultStatus.STREAM_CODEC, so any change to that codec
         * changes this payload's wire format.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncStatus> STREAM_CODEC = StreamCodec.composite(
                VaultStatus.STREAM_CODEC, SyncStatus::status,
                SyncStatus::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The trade configuration. */
    public record SyncTrades(TradeConfig trades) implements CustomPacketPayload {
        public static final Type<SyncTrades> TYPE = new Type<>(JRHVendor.id("sync_trades"));
        /**
         * This works the same way as SyncStatus, through TradeConfig.STREAM_CODEC.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncTrades> STREAM_CODEC = StreamCodec.composite(
                TradeConfig.STREAM_CODEC, SyncTrades::trades,
                SyncTrades::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

}
