// Stand-in for Minecraft 26.3's EntityType: factory, size, eye height and registry key of an entity kind.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = Builder.<Player>of(null, MobCategory.MISC)
            .sized(0.6F, 1.8F).eyeHeight(1.62F).build(vanillaKey("player"));
    public static final EntityType<ItemEntity> ITEM = Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).eyeHeight(0.2125F).build(vanillaKey("item"));

    private final EntityFactory<T> factory;
    private final float width, height, eyeHeight;
    private final boolean noLootTable;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight, boolean noLootTable,
                       ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.noLootTable = noLootTable;
        this.key = key;
    }

    private static ResourceKey<EntityType<?>> vanillaKey(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(path));
    }

    /** A new entity of this type in {@code level}, or null for types the host cannot create (players). */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Re-creates a saved entity from its "id" and data, if the type is known. */
    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnReason reason) {
        Identifier id = Identifier.parse(input.getStringOr("id", "minecraft:player"));
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null && id.equals(ITEM.key.identifier())) type = ITEM;
        Entity entity = type == null ? null : type.create(level, reason);
        if (entity == null) return Optional.empty();
        entity.load(input);
        return Optional.of(entity);
    }

    /** The loot table id, "<namespace>:entities/<path>", or empty after {@code noLootTable()}. */
    public Optional<Identifier> getDefaultLootTable() {
        if (noLootTable) return Optional.empty();
        // An Identifier here; Minecraft returns a loot-table ResourceKey at the same path.
        return Optional.of(Identifier.fromNamespaceAndPath(key.identifier().getNamespace(), "entities/" + key.identifier().getPath()));
    }

    public ResourceKey<EntityType<?>> getKey() { return key; }
    public float getEyeHeight() { return eyeHeight; }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private float eyeHeight = -1.0F;
        private boolean noLootTable;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            // Drops the category, which Minecraft keeps on the type.
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            // Ignores the range, which Minecraft stores for tracking.
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, width, height, eyeHeight < 0 ? height * 0.85F : eyeHeight, noLootTable, key);
        }
    }
}
