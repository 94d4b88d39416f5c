// Stand-in for Minecraft 26.3's PushReaction: how a piston treats a block or entity.
package net.minecraft.world.level.material;

/**
 * Only two reactions here; Minecraft's enum also has DESTROY, BLOCK and PUSH_ONLY.
 */
public enum PushReaction { NORMAL, IGNORE_ENTITY }
