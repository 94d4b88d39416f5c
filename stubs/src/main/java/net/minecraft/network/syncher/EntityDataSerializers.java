// Stand-in for Minecraft 26.3's EntityDataSerializers: the serializer the mod names.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {}
}
