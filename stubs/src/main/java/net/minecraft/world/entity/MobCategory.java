// Stand-in for Minecraft 26.3's MobCategory: the category the mod names.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
