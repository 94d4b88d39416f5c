package com.soldelio.vendor.vendor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What a contract item carries. {@code commitment} identifies the ledger entry; the rest is
 * display copy that identifies the contract back to its owner without a lookup.
 */
public record ContractMark(UUID commitment, UUID owner, String ownerName, int days) {

    /**
     * Only commitment and owner are required. A stored mark without owner_name reads as an empty
     * name, and one without days reads as FRESH_CONTRACT_DAYS.
     */
    public static final Codec<ContractMark> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.STRING_CODEC.fieldOf("commitment").forGetter(ContractMark::commitment),
            UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(ContractMark::owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(ContractMark::ownerName),
            Codec.INT.optionalFieldOf("days", VendorClock.FRESH_CONTRACT_DAYS).forGetter(ContractMark::days)
    ).apply(i, ContractMark::new));

    /**
     * The wire order is the order listed here, so the encode and decode sides must list the same
     * fields in the same sequence.
     */
    public static final StreamCodec<ByteBuf, ContractMark> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, ContractMark::commitment,
            UUIDUtil.STREAM_CODEC, ContractMark::owner,
            ByteBufCodecs.STRING_UTF8, ContractMark::ownerName,
            ByteBufCodecs.VAR_INT, ContractMark::days,
            ContractMark::new
    );

    /** The mark a given commitment shows as a contract. */
    public static ContractMark of(VendorCommitment commitment) {
        // The days shown are the commitment's stored days, which a placed vendor does not count
        // down.
        return new ContractMark(commitment.id(), commitment.owner(), commitment.ownerName(),
                commitment.days());
    }
}
