// Stand-in for Minecraft 26.3's ItemEnchantments: the enchantment levels on a stack, in insertion order.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    /** Enchantment ids resolve through the world lookup; an unknown id throws, which stack codecs report as an error. */
    private static final Codec<Holder<Enchantment>> ENCHANTMENT_CODEC = Identifier.CODEC.xmap(
            id -> VanillaRegistries.createWorldLookup().lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, id)),
            holder -> holder.unwrapKey().orElseThrow(() -> new IllegalStateException("Unregistered enchantment"))
                    .identifier());
    /**
     * Decoding builds a new vanilla world lookup for each enchantment id and reads levels as any
     * int, unlike vanilla, which resolves enchantments through the registries in the ops and
     * rejects levels outside a fixed range.
     */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(ENCHANTMENT_CODEC, Codec.INT)
            .xmap(map -> new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(map)), ItemEnchantments::asMap);

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) {
        this.enchantments = enchantments;
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    private Map<Holder<Enchantment>, Integer> asMap() {
        return new LinkedHashMap<>(enchantments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + enchantments;
    }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments);
        }

        /** Sets the level; a level of zero or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.removeInt(enchantment);
            } else {
                enchantments.put(enchantment, level);
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments));
        }
    }
}
