// Stand-in for Minecraft 26.3's VanillaRegistries: the data-driven registries (enchantments, damage types) the mod looks up.
package net.minecraft.data.registries;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class VanillaRegistries {
    private static final MappedRegistry<Enchantment> ENCHANTMENTS = new MappedRegistry<>(Registries.ENCHANTMENT);
    private static final MappedRegistry<DamageType> DAMAGE_TYPES = new MappedRegistry<>(Registries.DAMAGE_TYPE);

    static {
        // Only these two enchantments and five damage types exist here, so getOrThrow throws for
        // any other key; the game's lookup holds every vanilla entry.
        Registry.register(ENCHANTMENTS, Enchantments.UNBREAKING,
                new Enchantment(Component.translatable("enchantment.minecraft.unbreaking"), 3));
        Registry.register(ENCHANTMENTS, Enchantments.SHARPNESS,
                new Enchantment(Component.translatable("enchantment.minecraft.sharpness"), 5));
        Registry.register(DAMAGE_TYPES, DamageTypes.LAVA, new DamageType("lava"));
        Registry.register(DAMAGE_TYPES, DamageTypes.FALL, new DamageType("fall"));
        Registry.register(DAMAGE_TYPES, DamageTypes.PLAYER_ATTACK, new DamageType("player"));
        Registry.register(DAMAGE_TYPES, DamageTypes.MOB_ATTACK, new DamageType("mob"));
        Registry.register(DAMAGE_TYPES, DamageTypes.GENERIC, new DamageType("generic"));
        ENCHANTMENTS.freeze();
        DAMAGE_TYPES.freeze();
    }

    private static final HolderLookup.Provider WORLD = new HolderLookup.Provider() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            if (key.equals(Registries.ENCHANTMENT)) {
                return lookup((Registry<T>) (Registry<?>) ENCHANTMENTS);
            }
            if (key.equals(Registries.DAMAGE_TYPE)) {
                return lookup((Registry<T>) (Registry<?>) DAMAGE_TYPES);
            }
            // Only the enchantment and damage-type registries are served here; the game's provider
            // covers each data-driven registry.
            throw new IllegalStateException("Missing registry: " + key);
        }
    };

    private VanillaRegistries() {}

    /** The lookup of the world's data-driven registries; the same frozen contents every time. */
    public static HolderLookup.Provider createWorldLookup() {
        return WORLD;
    }

    private static <T> HolderLookup.RegistryLookup<T> lookup(Registry<T> registry) {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                return registry.get(key.identifier());
            }

            @Override
            public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
                return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
            }
        };
    }
}
