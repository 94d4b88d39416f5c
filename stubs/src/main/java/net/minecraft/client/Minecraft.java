// Stand-in for Minecraft 26.3's Minecraft client object: one player's client side (its player, open screen and font).
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final int WIDTH = 640, HEIGHT = 360;
    private static Minecraft current;
    public Screen screen;
    public LocalPlayer player;
    public Font font = new Font();

    public Minecraft(ServerPlayer serverPlayer) {
        this.player = new LocalPlayer(serverPlayer);
    }

    /** The current client: the last one reached through {@code ServerPlayer.client()}. */
    public static Minecraft getInstance() { return current; }

    public static void setCurrent(Minecraft minecraft) { current = minecraft; }

    /** Switches screens: the old one is {@code removed()}, a new one is {@code init}ed at 640x360; null closes. */
    public void setScreenAndShow(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) old.removed();
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }
}
