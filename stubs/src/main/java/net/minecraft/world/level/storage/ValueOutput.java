// Stand-in for Minecraft 26.3's ValueOutput: where an entity writes its saved fields.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putString(String key, String value);

    void putFloat(String key, float value);

    void putBoolean(String key, boolean value);
}
