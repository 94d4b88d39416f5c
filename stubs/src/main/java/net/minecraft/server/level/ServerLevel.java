// Stand-in for Minecraft 26.3's ServerLevel: the overworld of the stand-in server, with game time, entities by UUID and saved data.
package net.minecraft.server.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    private final Path levelFile;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, Path worldDir) {
        super(false);
        this.server = server;
        this.dataStorage = new SavedDataStorage(worldDir.resolve("data"), DataFixers.getDataFixer(), server.registryAccess());
        this.levelFile = worldDir.resolve("level.dat");
        try {
            if (Files.exists(levelFile)) {
                gameTime = NbtIo.readCompressed(levelFile, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data").getLongOr("Time", 0L);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the game time to level.dat as {Data:{Time}}, where a new level on the folder reads it back. */
    public void saveLevelData() throws IOException {
        CompoundTag data = new CompoundTag();
        data.putLong("Time", gameTime);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        Files.createDirectories(levelFile.getParent());
        NbtIo.writeCompressed(root, levelFile);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public long getGameTime() { return gameTime; }
    public SavedDataStorage getDataStorage() { return dataStorage; }

    /** One tick: game time advances and every entity ticks; removed ones leave. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this || entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) { players.add(player); }

    /** The live entity or player with this UUID, or null. */
    public Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        if (entity != null && !entity.isRemoved()) return entity;
        for (Player player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Every live entity (players excluded), in the order they were added. */
    public List<Entity> getEntities() {
        return entities.values().stream().filter(e -> !e.isRemoved()).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type) {
        // Minecraft's getEntitiesOfClass takes a box and gives only entities inside it; here there
        // is no box and every live entity of the class is returned.
        return getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** True unless {@code box} overlaps a non-air block, each taken as a full cube. */
    public boolean noCollision(AABB box) {
        double e = 1.0E-7;
        for (int x = (int) Math.floor(box.minX + e); x <= (int) Math.floor(box.maxX - e); x++) {
            for (int y = (int) Math.floor(box.minY + e); y <= (int) Math.floor(box.maxY - e); y++) {
                for (int z = (int) Math.floor(box.minZ + e); z <= (int) Math.floor(box.maxZ - e); z++) {
                    if (!getBlockState(new BlockPos(x, y, z)).isAir()) return false;
                }
            }
        }
        return true;
    }

    /** Removes the block; with {@code dropBlock} its loot table's items are spawned where it stood. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        removeBlock(pos, false);
        if (dropBlock) {
            for (Item item : lootItems(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                // Each item starts at the block's centre, where Minecraft's drop adds a small
                // random offset; the breaker is not read, and loot conditions, functions, counts
                // and rolls are not applied as Minecraft does.
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item)));
            }
        }
        return true;
    }

    /** The items named by data/<ns>/loot_table/blocks/<path>.json on the classpath, one per entry. */
    private static List<Item> lootItems(Identifier block) {
        List<Item> items = new ArrayList<>();
        if (block == null) return items;
        String path = "data/" + block.getNamespace() + "/loot_table/blocks/" + block.getPath() + ".json";
        try (InputStream in = ServerLevel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return items;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!table.has("pools")) return items;
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject e = entry.getAsJsonObject();
                    Item item = e.has("name") ? BuiltInRegistries.ITEM.getValue(Identifier.parse(e.get("name").getAsString())) : null;
                    if (item != null) items.add(item);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return items;
    }

    /** Writes every saved entity to {@code file} as {Entities:[{id, UUID, Pos, Rotation, ...}]}. */
    public void saveEntities(Path file) throws IOException {
        ListTag list = new ListTag();
        for (Entity entity : getEntities()) {
            TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
            if (entity.save(output)) list.add(output.buildResult());
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        Files.createDirectories(file.getParent());
        // All entities go to this one file here; Minecraft stores them per chunk in region files
        // under the world's entities folder.
        NbtIo.writeCompressed(root, file);
    }

    /** Reads back what {@link #saveEntities} wrote; unknown entity ids are skipped. */
    public void loadEntities(Path file) throws IOException {
        if (!Files.exists(file)) return;
        ListTag list = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getListOrEmpty("Entities");
        for (int i = 0; i < list.size(); i++) {
            EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), list.getCompoundOrEmpty(i)),
                    this, EntitySpawnReason.LOAD).ifPresent(this::addFreshEntity);
        }
    }
}
