// Stand-in for Minecraft 26.3's InteractionHand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
