// Stand-in for Minecraft 26.3's ByteBufCodecs: the stream codecs this mod calls, over netty's ByteBuf.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    });

    public static final StreamCodec<ByteBuf, Boolean> BOOL =
            StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** A VAR_INT byte length, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        // No byte-length limit is checked when decoding or encoding here, unlike Minecraft's
        // STRING_UTF8, which rejects strings longer than its maximum.
        byte[] bytes = new byte[VAR_INT.decode(buf)];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    /** A presence flag, then the value if present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A VAR_INT size (at most {@code maxSize}), then each element. */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) {
                throw new IllegalStateException(list.size() + " elements exceed the maximum of " + maxSize);
            }
            VAR_INT.encode(buf, list.size());
            list.forEach(v -> codec.encode(buf, v));
        }, buf -> {
            int size = VAR_INT.decode(buf);
            if (size < 0 || size > maxSize) {
                // Both size checks throw IllegalStateException in this stub, where Minecraft's
                // collection codec throws netty's DecoderException or EncoderException.
                throw new IllegalStateException(size + " elements exceed the maximum of " + maxSize);
            }
            C list = factory.apply(size);
            for (int i = 0; i < size; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }

    /** Encodes through NbtOps and writes the tag in NbtIo's binary form. */
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> {
            try {
                NbtIo.writeAnyTag(codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow(), new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, buf -> {
            try {
                // The tag is read with no NbtAccounter size limit here, unlike Minecraft's
                // fromCodec, which caps how much NBT one read may take.
                return codec.parse(NbtOps.INSTANCE, NbtIo.readAnyTag(new ByteBufInputStream(buf))).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
