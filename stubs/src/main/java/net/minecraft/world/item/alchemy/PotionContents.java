// Stand-in for Minecraft 26.3's PotionContents: the potion a stack holds, written as {potion: id}.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record PotionContents(Optional<Holder<Potion>> potion) {
    /** An unknown potion id throws, which stack codecs report as an error. */
    public static final Codec<PotionContents> CODEC = Identifier.CODEC.optionalFieldOf("potion").codec().xmap(
            id -> new PotionContents(id.<Holder<Potion>>map(i -> BuiltInRegistries.POTION.get(i)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown potion " + i)))),
            contents -> contents.potion().map(h -> h.unwrapKey()
                    .orElseThrow(() -> new IllegalStateException("Unregistered potion")).identifier()));
}
