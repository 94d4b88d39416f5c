// Stand-in for Minecraft 26.3's HolderLookup: registry lookups by key, as the world's registries give them.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry);

        /** The ops codecs use with these registries; registry-aware ops are not needed here. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            // Minecraft wraps them in RegistryOps; here they pass through unchanged.
            return ops;
        }
    }

    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);

        default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
            return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
        }
    }
}
