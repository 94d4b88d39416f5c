// Stand-in for Minecraft 26.3's DataComponentInitializers: default components that wait for a registry lookup.
package net.minecraft.core.component;

import java.util.List;
import net.minecraft.core.HolderLookup;

public final class DataComponentInitializers {
    /**
     * The initialisers still pending for the given lookup. The stand-in's items fix all their
     * default components when they are constructed, so none is ever pending.
     */
    public List<PendingComponents> build(HolderLookup.Provider lookup) {
        return List.of();
    }

    public interface PendingComponents {
        void apply();
    }
}
