// Stand-in for Minecraft 26.3's SavedDataType: how one kind of saved data is named, created and encoded.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

/** Stored at {@code <data dir>/<id namespace>/<id path>.dat}. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
                                                 DataFixTypes dataFixType) {
}
