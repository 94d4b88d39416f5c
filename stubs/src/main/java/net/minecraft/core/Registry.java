// Stand-in for Minecraft 26.3's Registry: lookup by id, key of a value, iteration and registration.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds the value under the key and returns its bound holder; refused once the registry is frozen. */
    Holder.Reference<T> registerMapping(ResourceKey<T> key, T value);

    Optional<Holder.Reference<T>> get(Identifier id);

    Identifier getKey(T value);

    default T getValue(Identifier id) {
        return get(id).map(Holder.Reference::value).orElse(null);
    }

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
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
