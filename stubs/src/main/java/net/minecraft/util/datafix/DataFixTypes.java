// Stand-in for Minecraft 26.3's DataFixTypes: the kinds of saved data; updating passes the data through unchanged.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

import net.minecraft.nbt.CompoundTag;

public enum DataFixTypes {
    LEVEL, PLAYER, ENTITY_CHUNK;

    public CompoundTag update(DataFixer fixer, CompoundTag tag, int fromVersion, int toVersion) {
        return tag;
    }
}
