// Small working replacement for DataFixerUpper's Codec: encodes a value into any DynamicOps format and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = simple(DynamicOps::createInt, (ops, in) -> ops.getNumberValue(in).map(Number::intValue));
    Codec<Long> LONG = simple(DynamicOps::createLong, (ops, in) -> ops.getNumberValue(in).map(Number::longValue));
    Codec<Float> FLOAT = simple(DynamicOps::createFloat, (ops, in) -> ops.getNumberValue(in).map(Number::floatValue));
    Codec<Double> DOUBLE =
            simple(DynamicOps::createDouble, (ops, in) -> ops.getNumberValue(in).map(Number::doubleValue));
    Codec<String> STRING = simple(DynamicOps::createString, DynamicOps::getStringValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Maps both ways; an exception thrown by {@code to} while parsing becomes an error result. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> {
                    // Catches a RuntimeException from to and returns an error; the library's xmap
                    // lets it propagate and reports failures only through flatXmap.
                    try {
                        return DataResult.success(to.apply(a));
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Cannot convert " + a + ": " + e.getMessage());
                    }
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>(value.size());
                for (A element : value) {
                    DataResult<T> r = self.encodeStart(ops, element);
                    if (r.isError()) {
                        return r;
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (Iterator<T> it = stream.iterator(); it.hasNext(); ) {
                        DataResult<A> r = self.parse(ops, it.next());
                        // Stops at the first failing element and returns no partial list; the
                        // library's list codec decodes the rest and keeps the successes as a
                        // partial result.
                        if (r.isError()) {
                            int index = out.size();
                            return DataResult.error(() -> "List element " + index + ": " + r.error().get().message());
                        }
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** A required entry. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return self.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /** An entry that may be absent; empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input).map(Optional::of)
                        : DataResult.success(Optional.empty());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                return value.isPresent() ? field.encode(value.get(), ops, out) : DataResult.success(out);
            }
        };
    }

    /** An entry that reads as {@code defaultValue} when absent; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                // Collects entries in a TreeMap, so output keys come out sorted; the library hands
                // them to the format's map builder in the input map's order.
                Map<String, T> out = new TreeMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> val = valueCodec.encodeStart(ops, e.getValue());
                    if (key.isError() || val.isError()) {
                        String why = (key.isError() ? key : val).error().get().message();
                        return DataResult.error(() -> "Map entry " + e.getKey() + ": " + why);
                    }
                    out.put(key.getOrThrow(), val.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> val = valueCodec.parse(ops, e.getValue());
                        if (key.isError() || val.isError()) {
                            String why = (key.isError() ? key : val).error().get().message();
                            return DataResult.error(() -> "Map entry " + e.getKey() + ": " + why);
                        }
                        out.put(key.getOrThrow(), val.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> simple(BiFunction<DynamicOps<Object>, A, Object> write,
                                       BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return DataResult.success((T) write.apply((DynamicOps<Object>) (DynamicOps<?>) ops, value));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) (DynamicOps<?>) ops, input);
            }
        };
    }
}
