// Stand-in for Minecraft 26.3's DamageType: a data-driven kind of damage, named by its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
