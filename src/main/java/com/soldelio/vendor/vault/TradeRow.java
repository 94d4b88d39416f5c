package com.soldelio.vendor.vault;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/**
 * One trade row: two ghost pay slots and one ghost sell slot, all holding
 * identity and count only.
 */
public record TradeRow(GhostEntry payA, GhostEntry payB, GhostEntry sell) {

    /** One row with all three ghosts empty. */
    public static final TradeRow EMPTY = new TradeRow(GhostEntry.EMPTY, GhostEntry.EMPTY, GhostEntry.EMPTY);

    /** One of the row's three ghost slots. */
    public enum Ghost {
        PAY_A, PAY_B, SELL;

        /**
         * A cached array, so values() is not cloned on every call. Callers share it and must not
         * modify it.
         */
        public static final Ghost[] VALUES = values();
    }

    /**
     * A missing ghost field decodes as an empty ghost.
     */
    public static final Codec<TradeRow> CODEC = RecordCodecBuilder.create(i -> i.group(
            GhostEntry.CODEC.optionalFieldOf("pay_a", GhostEntry.EMPTY).forGetter(TradeRow::payA),
            GhostEntry.CODEC.optionalFieldOf("pay_b", GhostEntry.EMPTY).forGetter(TradeRow::payB),
            GhostEntry.CODEC.optionalFieldOf("sell", GhostEntry.EMPTY).forGetter(TradeRow::sell)
    ).apply(i, TradeRow::new));

    /**
     * The wire order is payA, payB, sell. Both ends must agree, so reordering these breaks
     * decoding.
     */
    public static final StreamCodec<ByteBuf, TradeRow> STREAM_CODEC = StreamCodec.composite(
            GhostEntry.STREAM_CODEC, TradeRow::payA,
            GhostEntry.STREAM_CODEC, TradeRow::payB,
            GhostEntry.STREAM_CODEC, TradeRow::sell,
            TradeRow::new
    );

    public GhostEntry ghost(Ghost which) {
        // The switch is exhaustive. A new Ghost constant needs a case here and in withGhost.
        return switch (which) {
            case PAY_A -> payA;
            case PAY_B -> payB;
            case SELL -> sell;
        };
    }

    public TradeRow withGhost(Ghost which, GhostEntry entry) {
        return switch (which) {
            case PAY_A -> new TradeRow(entry, payB, sell);
            case PAY_B -> new TradeRow(payA, entry, sell);
            case SELL -> new TradeRow(payA, payB, entry);
        };
    }

    /** A configured trade needs a sell item and the first pay item; the second pay slot is optional. */
    public boolean isConfigured() {
        // A row holding only payB, or only sell, is neither configured nor empty.
        return !sell.isEmpty() && !payA.isEmpty();
    }

    /** True when all three ghosts are empty. */
    public boolean isEmpty() {
        return payA.isEmpty() && payB.isEmpty() && sell.isEmpty();
    }
}
