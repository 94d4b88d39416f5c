// Stand-in for Minecraft 26.3's EntitySpawnReason: why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    MOB_SUMMONED,
    LOAD
}
