package com.soldelio.vendor.vault;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * The payload of a ghost-item slot: an immutable record carrying the item
 * identity plus a stack count.
 *
 * <p>No {@link net.minecraft.world.item.ItemStack} is held in this type, and
 * hence nowhere in {@link TradeConfig}.</p>
 *
 * <p>{@code item} is the item's registry {@link Identifier}; empty means an
 * empty slot.</p>
 */
public record GhostEntry(Optional<Identifier> item, int count) {

    /** The count floor; an empty slot holds exactly this. */
    public static final int MIN_COUNT = 1;

    /**
     * The count cap for an item that does not resolve in the registry.
     * Resolved items clamp to their maximum stack size instead.
     */
    public static final int UNRESOLVED_MAX_COUNT = 1;

    /** The empty ghost slot: no item, count {@link #MIN_COUNT}. */
    public static final GhostEntry EMPTY = new GhostEntry(Optional.empty(), MIN_COUNT);

    /**
     * A missing count decodes as MIN_COUNT, and every decoded count still passes through the
     * compact constructor, so an out-of-range saved count is clamped on load rather than rejected.
     */
    public static final Codec<GhostEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("item").forGetter(GhostEntry::item),
            Codec.INT.optionalFieldOf("count", MIN_COUNT).forGetter(GhostEntry::count)
    ).apply(i, GhostEntry::new));

    public static final StreamCodec<ByteBuf, GhostEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(Identifier.STREAM_CODEC), GhostEntry::item,
            ByteBufCodecs.VAR_INT, GhostEntry::count,
            GhostEntry::new
    );

    /** A count never outruns the item's max stack size. */
    public GhostEntry {
        // An id absent from the item registry caps at UNRESOLVED_MAX_COUNT, so a saved count of 16
        // for an unknown id becomes 1.
        int ceiling = maxCountFor(item);
        // Example: a count of 0 becomes 1, and a count of 70 for an item that stacks to 64 becomes
        // 64.
        count = Math.clamp(count, MIN_COUNT, ceiling);
    }

    public boolean isEmpty() {
        return item.isEmpty();
    }

    /** The resolved item, or empty for an empty slot or an unknown id. */
    public Optional<Item> resolve() {
        return item.flatMap(BuiltInRegistries.ITEM::getOptional);
    }

    /** The count cap: the item's max stack size, or the unresolved-item cap. */
    public int maxCount() {
        return maxCountFor(item);
    }

    private static int maxCountFor(Optional<Identifier> id) {
        return id.flatMap(BuiltInRegistries.ITEM::getOptional)
                .map(Item::getDefaultMaxStackSize)
                .orElse(UNRESOLVED_MAX_COUNT);
    }

    /**
     * Whether the count cannot change: the cap is a single unit, as for
     * unstackable or unresolved items.
     */
    public boolean countIsFixed() {
        // Uses <= so an item whose max stack size is 1 counts as fixed, just like an unresolved
        // one.
        return maxCount() <= UNRESOLVED_MAX_COUNT;
    }

    /** A single-unit ghost for {@code itemId}. */
    public static GhostEntry of(Identifier itemId) {
        return new GhostEntry(Optional.of(itemId), MIN_COUNT);
    }

    /** The same identity with {@code delta} units added, clamped to the valid range. */
    public GhostEntry withCountDelta(int delta) {
        // No range check here because the constructor clamps: a delta of -5 on a count of 3 yields
        // 1.
        return new GhostEntry(item, count + delta);
    }
}
