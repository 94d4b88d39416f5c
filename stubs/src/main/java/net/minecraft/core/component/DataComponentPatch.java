// Stand-in for Minecraft 26.3's DataComponentPatch: a stack's differences from its item's default components.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class DataComponentPatch {
    /** Present value = set to that value; empty = removed from the item's defaults. */
    private final Map<DataComponentType<?>, Optional<?>> map;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = new LinkedHashMap<>(map);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public SplitResult split() {
        List<TypedDataComponent<?>> added = new ArrayList<>();
        Set<DataComponentType<?>> removed = new LinkedHashSet<>();
        map.forEach((type, value) -> {
            if (value.isPresent()) {
                added.add(typed(type, value.get()));
            } else {
                removed.add(type);
            }
        });
        return new SplitResult(added, removed);
    }

    @SuppressWarnings("unchecked")
    private static <T> TypedDataComponent<T> typed(DataComponentType<T> type, Object value) {
        return new TypedDataComponent<>(type, (T) value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    public record SplitResult(List<TypedDataComponent<?>> added, Set<DataComponentType<?>> removed) {}
}
