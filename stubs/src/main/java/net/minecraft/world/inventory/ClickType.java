// Stand-in for Minecraft 26.3's slot click kinds: the two this host handles.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
