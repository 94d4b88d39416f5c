// Stand-in for Minecraft 26.3's TypedDataComponent: one component type with its value.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {}
