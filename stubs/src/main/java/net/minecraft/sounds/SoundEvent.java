// Stand-in for Minecraft 26.3's SoundEvent: a sound's id (the stand-in plays no sound).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {}
