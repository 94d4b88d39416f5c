// Stand-in for Minecraft 26.3's EntityDataSerializer: a marker for the value type of a synched entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
