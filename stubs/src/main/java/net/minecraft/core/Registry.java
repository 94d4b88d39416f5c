// Stand-in for Minecraft 26.3's Registry: lookup by id, key of a value, iteration and registration.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds the value under the key and returns its bound holder; refused once the registry is frozen. */
    Holder.Reference<T> registerMapping(ResourceKey<T> key, T value);

    Optional<Holder.Reference<T>> get(Identifier id);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    Set<Identifier> keySet();

    default T getValue(Identifier id) {
        return get(id).map(Holder.Reference::value).orElse(null);
    }

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default boolean containsKey(Identifier id) {
        return get(id).isPresent();
    }

    /** Writes a value as its id string and reads it back by id. */
    default Codec<T> byNameCodec() {
        Registry<T> registry = this;
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encodeStart(DynamicOps<O> ops, T value) {
                Identifier id = registry.getKey(value);
                return id == null
                        ? DataResult.error(() -> "Unknown registry element in " + registry.key() + ": " + value)
                        : Identifier.CODEC.encodeStart(ops, id);
            }

            @Override
            public <O> DataResult<T> parse(DynamicOps<O> ops, O input) {
                return Identifier.CODEC.parse(ops, input).flatMap(id -> {
                    T value = registry.getValue(id);
                    return value == null
                            ? DataResult.<T>error(() -> "Unknown registry key in " + registry.key() + ": " + id)
                            : DataResult.success(value);
                });
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<? super T> registry, ResourceKey<V> key, T value) {
        ((Registry<Object>) registry).registerMapping((ResourceKey<Object>) (ResourceKey<?>) key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }
}
