// Stand-in for Minecraft 26.3's UUIDUtil: the UUID codecs this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.network.codec.StreamCodec;

/**
 * UUID codecs: a malformed string makes STRING_CODEC throw IllegalArgumentException from
 * UUID.fromString in this stub, where the game's codec returns an error result instead.
 */
public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** Four ints, most significant first. */
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID id) {
            long most = id.getMostSignificantBits();
            long least = id.getLeastSignificantBits();
            return DataResult.success(ops.createIntList(IntStream.of(
                    (int) (most >> 32), (int) most, (int) (least >> 32), (int) least)));
        }

        @Override
        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).flatMap(stream -> {
                int[] v = stream.toArray();
                if (v.length != 4) {
                    return DataResult.error(() -> "UUID needs 4 ints, got " + v.length);
                }
                return DataResult.success(new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL,
                        (long) v[2] << 32 | v[3] & 0xFFFFFFFFL));
            });
        }
    };

    /** The dashed string form. */
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, id) -> {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }, buf -> new UUID(buf.readLong(), buf.readLong()));
}
