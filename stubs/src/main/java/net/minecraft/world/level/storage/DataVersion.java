// Stand-in for Minecraft 26.3's DataVersion: the save-format number written beside saved data.
package net.minecraft.world.level.storage;

public record DataVersion(int version, String series) {}
