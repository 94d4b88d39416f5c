// Stand-in for Minecraft 26.3's NarratableEntry: a marker for widgets a screen may narrate.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
