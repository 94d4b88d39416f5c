// Stand-in for Minecraft 26.3's InteractionResult: the outcome of using an item, block or entity.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS;
}
