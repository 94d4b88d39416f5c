// Stand-in for Minecraft 26.3's ComponentSerialization: codecs for text components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A component is written as a map: {@code {text: ...}} or {@code {translate: key, with: [args]}}, plus
 * {@code extra: [siblings]}. Arguments are components (maps), numbers, booleans or strings. A plain
 * string is also read as a literal.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) {
            try {
                return DataResult.success(write(ops, value));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(read(ops, input));
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };
    private static final StreamCodec<ByteBuf, Component> AS_TAG = ByteBufCodecs.fromCodec(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.<RegistryFriendlyByteBuf, Component>of(AS_TAG::encode, AS_TAG::decode);

    private ComponentSerialization() {}

    private static <T> T write(DynamicOps<T> ops, Component component) {
        Map<String, T> map = new LinkedHashMap<>();
        if (!(component instanceof MutableComponent c)) {
            map.put("text", ops.createString(component.getString()));
            return ops.createMap(map);
        }
        if (c.key() == null) {
            // A literal is always a map here; Minecraft's codec writes a plain literal with no
            // siblings or style as a bare string.
            map.put("text", ops.createString(c.text()));
        } else {
            map.put("translate", ops.createString(c.key()));
            if (c.args().length > 0) {
                map.put("with", ops.createList(Arrays.stream(c.args()).map(arg -> writeArgument(ops, arg))));
            }
        }
        if (!c.siblings().isEmpty()) {
            map.put("extra", ops.createList(c.siblings().stream().map(sibling -> write(ops, sibling))));
        }
        return ops.createMap(map);
    }

    private static <T> T writeArgument(DynamicOps<T> ops, Object arg) {
        return switch (arg) {
            case Component component -> write(ops, component);
            case Integer i -> ops.createInt(i);
            case Long l -> ops.createLong(l);
            case Float f -> ops.createFloat(f);
            case Double d -> ops.createDouble(d);
            case Boolean b -> ops.createBoolean(b);
            default -> ops.createString(String.valueOf(arg));
        };
    }

    private static <T> Component read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) {
            return Component.literal(plain.getOrThrow());
        }
        // A list fails here; Minecraft's codec reads a list as its first component with the rest
        // appended as siblings.
        Map<String, T> map = ops.getMap(input).getOrThrow();
        MutableComponent component;
        if (map.containsKey("text")) {
            component = Component.literal(ops.getStringValue(map.get("text")).getOrThrow());
        } else if (map.containsKey("translate")) {
            Object[] args = map.containsKey("with")
                    ? ops.getStream(map.get("with")).getOrThrow().map(arg -> readArgument(ops, arg)).toArray()
                    : new Object[0];
            component = Component.translatable(ops.getStringValue(map.get("translate")).getOrThrow(), args);
        } else {
            throw new IllegalArgumentException("Not a text component: " + input);
        }
        if (map.containsKey("extra")) {
            ops.getStream(map.get("extra")).getOrThrow().forEach(sibling -> component.append(read(ops, sibling)));
        }
        return component;
    }

    private static <T> Object readArgument(DynamicOps<T> ops, T arg) {
        if (ops.getMap(arg).isSuccess()) {
            return read(ops, arg);
        }
        DataResult<String> string = ops.getStringValue(arg);
        return string.isSuccess() ? string.getOrThrow() : ops.getNumberValue(arg).getOrThrow();
    }
}
