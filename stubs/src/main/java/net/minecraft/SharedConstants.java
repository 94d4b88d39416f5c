// Stand-in for Minecraft 26.3's SharedConstants: the game version the mod and the saved data read.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    private static WorldVersion currentVersion;

    private SharedConstants() {}

    public static synchronized void tryDetectVersion() {
        if (currentVersion == null) {
            currentVersion = new Detected("26.3", new DataVersion(4700, "main"));
        }
    }

    public static WorldVersion getCurrentVersion() {
        tryDetectVersion();
        return currentVersion;
    }

    private record Detected(String name, DataVersion dataVersion) implements WorldVersion {}
}
