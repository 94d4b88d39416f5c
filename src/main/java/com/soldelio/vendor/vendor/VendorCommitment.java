package com.soldelio.vendor.vendor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;

/**
 * One vendor a player is signed for. A commitment starts as a contract and may become a placed
 * vendor; its contract item is derived from this record.
 */
public record VendorCommitment(UUID id,
                               UUID owner,
                               String ownerName,
                               State state,
                               int days,
                               long expiresAt,
                               Optional<UUID> entityId,
                               Optional<Identifier> dimension,
                               Optional<BlockPos> pos) {

    public enum State {
        CONTRACT, PLACED;

        /**
         * Any string other than "PLACED" decodes as CONTRACT, so an unknown state loads as an
         * unplaced contract rather than failing.
         */
        public static final Codec<State> CODEC = Codec.STRING.xmap(
                s -> s.equals("PLACED") ? PLACED : CONTRACT, Enum::name);
    }

    /**
     * Only id and owner are required. A missing expires_at reads as 0, and missing entity,
     * dimension or pos read as empty.
     */
    public static final Codec<VendorCommitment> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.STRING_CODEC.fieldOf("id").forGetter(VendorCommitment::id),
            UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(VendorCommitment::owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(VendorCommitment::ownerName),
            State.CODEC.optionalFieldOf("state", State.CONTRACT).forGetter(VendorCommitment::state),
            Codec.INT.optionalFieldOf("days", VendorClock.FRESH_CONTRACT_DAYS).forGetter(VendorCommitment::days),
            Codec.LONG.optionalFieldOf("expires_at", 0L).forGetter(VendorCommitment::expiresAt),
            UUIDUtil.STRING_CODEC.optionalFieldOf("entity").forGetter(VendorCommitment::entityId),
            Identifier.CODEC.optionalFieldOf("dimension").forGetter(VendorCommitment::dimension),
            BlockPos.CODEC.optionalFieldOf("pos").forGetter(VendorCommitment::pos)
    ).apply(i, VendorCommitment::new));

    /** A fresh contract: unplaced, no clock running, no position. */
    public static VendorCommitment freshContract(UUID id, UUID owner, String ownerName) {
        return contract(id, owner, ownerName, VendorClock.FRESH_CONTRACT_DAYS);
    }

    /** A contract holding {@code days} whole days (at least {@link VendorClock#MIN_CONTRACT_DAYS}). */
    public static VendorCommitment contract(UUID id, UUID owner, String ownerName, int days) {
        // Days are clamped to at least MIN_CONTRACT_DAYS. An unplaced contract has expiresAt 0 and
        // no location, so nothing counts down.
        return new VendorCommitment(id, owner, ownerName, State.CONTRACT,
                Math.max(VendorClock.MIN_CONTRACT_DAYS, days),
                0L, Optional.empty(), Optional.empty(), Optional.empty());
    }

    /** This contract, placed as a Vendor now: the clock starts and the entity is located. */
    public VendorCommitment placed(UUID entity, Identifier dim, BlockPos at, long nowGameTime) {
        // The deadline is fixed here. For example, placed at tick 5000 with 7 days, it expires at
        // 173000. days keeps the original count and never reflects time spent.
        return new VendorCommitment(id, owner, ownerName, State.PLACED, days,
                VendorClock.expiryTick(nowGameTime, days),
                Optional.of(entity), Optional.of(dim), Optional.of(at));
    }

    /** The same commitment turned back into a contract holding only {@code refundDays}. */
    public VendorCommitment returnedAsContract(int refundDays) {
        // The id is kept, so the new contract item still points at this ledger entry. The entity
        // and expiry are cleared, but the last dimension and pos are kept. A refund below one day
        // is raised to one.
        return new VendorCommitment(id, owner, ownerName, State.CONTRACT,
                Math.max(VendorClock.MIN_CONTRACT_DAYS, refundDays),
                0L, Optional.empty(), dimension, pos);
    }

    /** This commitment with its expiry moved to {@code newExpiresAt}. */
    public VendorCommitment withExpiry(long newExpiresAt) {
        // Only the expiry changes; state and days are untouched.
        return new VendorCommitment(id, owner, ownerName, state, days, newExpiresAt,
                entityId, dimension, pos);
    }

    public boolean isPlaced() {
        return state == State.PLACED;
    }
}
