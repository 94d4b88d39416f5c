// Stand-in for Minecraft 26.3's Enchantments: keys of the enchantments the mod looks up.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Enchantments {
    ResourceKey<Enchantment> UNBREAKING = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("unbreaking"));
    ResourceKey<Enchantment> SHARPNESS = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("sharpness"));
}
