// Stand-in for Minecraft 26.3's LivingEntity: health from the default attributes, damage, death and the loot/sound hooks the mod overrides.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier attributes = FabricDefaultAttributeRegistry.get(type);
        // Read once from the default attributes, or 20; Minecraft reads the live max-health
        // attribute.
        this.maxHealth = attributes == null ? 20.0F : (float) attributes.getValue(Attributes.MAX_HEALTH);
        this.health = maxHealth;
    }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0.0F; }

    public boolean canBeSeenAsEnemy() { return true; }
    public boolean canAttack(LivingEntity target) { return true; }

    /** Takes {@code amount} off the health; at zero the entity dies. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0F) return false;
        // The raw amount is taken off, without the armor, effects and invulnerability time
        // Minecraft applies.
        health = Math.max(0.0F, health - amount);
        if (health == 0.0F) die(source);
        return true;
    }

    /** Drops the death loot (unless {@link #shouldDropLoot} says no) and removes the entity. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        health = 0.0F;
        if (level() instanceof ServerLevel serverLevel && shouldDropLoot(serverLevel)) {
            dropAllDeathLoot(serverLevel, source);
        }
        // Removed at once; Minecraft leaves the body for a death animation first.
        discard();
    }

    protected boolean shouldDropLoot(ServerLevel level) { return true; }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropCustomDeathLoot(level, source, source.getEntity() != null);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public boolean shouldDropExperience() { return true; }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        health = input.getFloatOr("Health", maxHealth);
    }
}
