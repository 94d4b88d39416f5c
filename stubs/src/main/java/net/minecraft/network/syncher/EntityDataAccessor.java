// Stand-in for Minecraft 26.3's EntityDataAccessor: the id of one synched entity field.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
