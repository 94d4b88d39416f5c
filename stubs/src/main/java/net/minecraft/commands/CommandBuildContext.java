// Stand-in for Minecraft 26.3's CommandBuildContext: passed to command registration; this mod's commands read nothing from it.
package net.minecraft.commands;

public class CommandBuildContext {
}
