// Stand-in for Minecraft 26.3's Enchantment: a data-driven enchantment's name and top level.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {}
