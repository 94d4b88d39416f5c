package com.soldelio.vendor.vault;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The complete persisted trade setup for one vendor: exactly eight rows.
 *
 * <p>Lives inside the player's vault as a config field.</p>
 */
public record TradeConfig(List<TradeRow> rows) {

    public static final int ROWS = 8;

    public static final TradeConfig EMPTY = new TradeConfig(List.of(
            TradeRow.EMPTY, TradeRow.EMPTY, TradeRow.EMPTY, TradeRow.EMPTY,
            TradeRow.EMPTY, TradeRow.EMPTY, TradeRow.EMPTY, TradeRow.EMPTY));

    /**
     * Decoding pads or clips to ROWS instead of failing, so a saved list of 3 rows loads with 5
     * empty rows appended.
     */
    public static final Codec<TradeConfig> CODEC = TradeRow.CODEC.listOf()
            .xmap(TradeConfig::normalised, TradeConfig::rows);

    /**
     * The stream decoder rejects more than ROWS entries, then pads a shorter list to ROWS.
     */
    public static final StreamCodec<ByteBuf, TradeConfig> STREAM_CODEC = ByteBufCodecs
            .<ByteBuf, TradeRow, List<TradeRow>>collection(ArrayList::new, TradeRow.STREAM_CODEC, ROWS)
            .map(TradeConfig::normalised, TradeConfig::rows);

    public TradeConfig {
        // The list is copied before the size check so later changes by the caller cannot break the
        // eight-row rule. List.copyOf also rejects null rows.
        rows = List.copyOf(rows);
        if (rows.size() != ROWS) {
            throw new IllegalArgumentException("TradeConfig needs exactly " + ROWS + " rows, got " + rows.size());
        }
    }

    /** Pad/clip arbitrary row input to exactly {@link #ROWS} rows. */
    public static TradeConfig normalised(List<TradeRow> given) {
        List<TradeRow> out = new ArrayList<>(ROWS);
        for (int i = 0; i < ROWS; i++) {
            // Input beyond index 7 is dropped.
            out.add(i < given.size() ? given.get(i) : TradeRow.EMPTY);
        }
        return new TradeConfig(out);
    }

    public TradeRow row(int index) {
        return rows.get(index);
    }

    public TradeConfig withRow(int index, TradeRow row) {
        List<TradeRow> out = new ArrayList<>(rows);
        // An index outside 0..7 throws. Check it with isRowIndex first.
        out.set(index, row);
        return new TradeConfig(out);
    }

    public TradeConfig cleared(int index) {
        return withRow(index, TradeRow.EMPTY);
    }

    /** Whether an int is a valid row index. */
    public static boolean isRowIndex(int index) {
        return index >= 0 && index < ROWS;
    }

    /** How many rows are configured (see {@link TradeRow#isConfigured()}). */
    public int configuredCount() {
        int n = 0;
        for (TradeRow row : rows) {
            if (row.isConfigured()) {
                n++;
            }
        }
        return n;
    }
}
