// Stand-in for Minecraft 26.3's DataFixers: a pass-through fixer, as there are no older formats to fix here.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public final class DataFixers {
    private static final DataFixer FIXER = new DataFixer() { };

    private DataFixers() {
    }

    public static DataFixer getDataFixer() {
        return FIXER;
    }
}
