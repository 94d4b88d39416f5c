// Stand-in for Minecraft 26.3's SoundEvents: the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = sound("item.book.page_turn");
    public static final SoundEvent PLAYER_HURT = sound("entity.player.hurt");
    public static final SoundEvent PLAYER_DEATH = sound("entity.player.death");
    public static final SoundEvent VILLAGER_YES = sound("entity.villager.yes");

    private SoundEvents() {}

    private static SoundEvent sound(String name) {
        // The sound is not registered in any registry, unlike Minecraft's SoundEvents.
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
