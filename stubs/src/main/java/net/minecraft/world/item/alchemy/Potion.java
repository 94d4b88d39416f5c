// Stand-in for Minecraft 26.3's Potion: a registered potion kind, by name.
package net.minecraft.world.item.alchemy;

public record Potion(String name) {}
