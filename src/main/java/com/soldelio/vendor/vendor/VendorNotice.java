package com.soldelio.vendor.vendor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * A remembered fact about one of an owner's vendors: either one that was killed (and returned its
 * remaining days) or one that expired.
 */
public record VendorNotice(Kind kind, String ownerName, Identifier dimension, BlockPos pos,
                           int days, String cause, long atGameTime) {

    /** What became of the vendor. */
    public enum Kind {
        /** Killed; the owner was given the unspent days. ({@code days} = refund, {@code cause} = cause.) */
        KILLED,
        /** Ran out its time. No refund. */
        EXPIRED;

        /**
         * Any string other than "EXPIRED" decodes as KILLED.
         */
        public static final Codec<Kind> CODEC = Codec.STRING.xmap(
                s -> s.equals("EXPIRED") ? EXPIRED : KILLED, Enum::name);
    }

    /** Maximum number of notices kept. */
    public static final int MAX_STORED = 8;

    /**
     * kind, dimension and pos are required. A missing days reads as 0, a missing cause as empty,
     * and a missing at as tick 0.
     */
    public static final Codec<VendorNotice> CODEC = RecordCodecBuilder.create(i -> i.group(
            Kind.CODEC.fieldOf("kind").forGetter(VendorNotice::kind),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(VendorNotice::ownerName),
            Identifier.CODEC.fieldOf("dimension").forGetter(VendorNotice::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(VendorNotice::pos),
            Codec.INT.optionalFieldOf("days", 0).forGetter(VendorNotice::days),
            Codec.STRING.optionalFieldOf("cause", "").forGetter(VendorNotice::cause),
            Codec.LONG.optionalFieldOf("at", 0L).forGetter(VendorNotice::atGameTime)
    ).apply(i, VendorNotice::new));

    /** A vendor that was killed: {@code daysReturned} came back as a contract. */
    public static VendorNotice killed(String ownerName, Identifier dim, BlockPos pos,
                                      int daysReturned, String cause, long at) {
        // For a kill, days holds the refunded days, matching what settleKill returned.
        return new VendorNotice(Kind.KILLED, ownerName, dim, pos, daysReturned, cause, at);
    }

    public static VendorNotice expired(String ownerName, Identifier dim, BlockPos pos, long at) {
        // An expired notice always has 0 days and an empty cause.
        return new VendorNotice(Kind.EXPIRED, ownerName, dim, pos, 0, "", at);
    }
}
