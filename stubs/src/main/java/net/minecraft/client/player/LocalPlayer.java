// Stand-in for Minecraft 26.3's LocalPlayer: a player's client-side twin, with its own inventory copy and open menu.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(new Level(true) {}, serverPlayer.getUUID(), serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
    }

    /** The server side of this player. */
    public ServerPlayer getServerPlayer() { return serverPlayer; }

    /** Asks the server to close the open menu; the server closes this side's menu and screen too. */
    @Override
    public void closeContainer() {
        serverPlayer.closeContainer();
    }
}
