// Stand-in for Minecraft 26.3's Entity: position, identity, synched data, save/load and the hooks the mod overrides.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    public int tickCount;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }

    /** The type's translated name, "entity.<namespace>.<path>". */
    public Component getName() {
        // Ignores custom names, which Minecraft's getName returns first.
        Identifier id = type.getKey().identifier();
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public void tick() {
        // Here tick counts itself; in Minecraft the level increments tickCount before calling
        // tick.
        tickCount++;
    }

    /** A player's use of this entity with an empty or held hand. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A fixed false here; Minecraft declares hurtServer abstract on Entity.
        return false;
    }

    public boolean isPushable() { return false; }
    /**
     * Does nothing here; Minecraft pushes both entities apart.
     */
    public void push(Entity entity) { }
    public boolean isPushedByFluid() { return true; }
    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }
    protected boolean canRide(Entity vehicle) { return true; }

    /** Writes "id" and the rest of the entity; false for entities that are not saved with the level. */
    public boolean save(ValueOutput output) {
        if (removed) return false;
        output.putString("id", type.getKey().identifier().toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        // Saves only UUID, position and rotation; Minecraft also saves motion, fall distance,
        // fire, air and other state.
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(x, y, z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("UUID", UUIDUtil.CODEC).ifPresent(id -> this.uuid = id);
        input.read("Pos", Codec.DOUBLE.listOf()).filter(p -> p.size() == 3)
                .ifPresent(p -> setPos(p.get(0), p.get(1), p.get(2)));
        input.read("Rotation", Codec.FLOAT.listOf()).filter(r -> r.size() == 2).ifPresent(r -> {
            yRot = r.get(0);
            xRot = r.get(1);
        });
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
