// Stand-in for Minecraft 26.3's MappedRegistry: an ordered id-to-holder map that refuses registration once frozen.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;
    /** Holders handed out before their value was registered; null once frozen. */
    private Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder.Reference<T> registerMapping(ResourceKey<T> entryKey, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        }
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        }
        Holder.Reference<T> reference = unregisteredIntrusiveHolders == null ? null : unregisteredIntrusiveHolders.remove(value);
        if (reference == null) {
            reference = Holder.Reference.createStandAlone(entryKey);
        }
        reference.bindValue(value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    /**
     * Only sets the flag and drops pending holders here; the game's registry throws on freeze when
     * an entry is still unbound or an intrusive holder was never registered.
     */
    public void freeze() {
        frozen = true;
        unregisteredIntrusiveHolders = null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
