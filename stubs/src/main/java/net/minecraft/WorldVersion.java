// Stand-in for Minecraft 26.3's WorldVersion: the name and data version of the running game.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    String name();

    DataVersion dataVersion();
}
