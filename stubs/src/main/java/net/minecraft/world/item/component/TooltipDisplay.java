// Stand-in for Minecraft 26.3's TooltipDisplay: which tooltip parts are shown (the stand-in shows all).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
