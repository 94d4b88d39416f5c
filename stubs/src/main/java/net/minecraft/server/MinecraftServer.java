// Stand-in for Minecraft 26.3's MinecraftServer: one overworld on a world folder, joined players, ticks, commands and saving.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Path worldDir;
    private final HolderLookup.Provider registries = VanillaRegistries.createWorldLookup();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld;
    private Commands commands;
    private int tickCount;

    /** A server on {@code worldDir}, with the saved data and entities a previous server left there. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, worldDir);
        try {
            overworld.loadEntities(entitiesFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path entitiesFile() { return worldDir.resolve("entities.dat"); }

    public HolderLookup.Provider registryAccess() { return registries; }
    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }

    /** Joins a player by name (offline-mode UUID), standing at 0.5, 64, 0.5; a name already on returns that player. */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer existing = playerList.getPlayerByName(name);
        if (existing != null) return existing;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, id, name);
        player.setPos(0.5, 64.0, 0.5);
        playerList.placeNewPlayer(player);
        return player;
    }

    /** One tick: game time and entities, menus no longer valid are closed, END_SERVER_TICK, then clients are synced. */
    public void tickServer() {
        tickCount++;
        overworld.tick();
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) player.closeContainer();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerPlayer player : playerList.getPlayers()) player.syncClient();
    }

    public Commands getCommands() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    /** The console's source: permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    /** Closes open menus, then saves the saved data, the entities and the game time to the world folder. */
    public void stopServer() {
        for (ServerPlayer player : playerList.getPlayers()) player.closeContainer();
        try {
            overworld.getDataStorage().saveAndJoin();
            overworld.getDataStorage().close();
            overworld.saveEntities(entitiesFile());
            overworld.saveLevelData();
        } catch (Exception e) {
            throw new IllegalStateException("Saving the world failed", e);
        }
    }
}
