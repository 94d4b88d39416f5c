// Stand-in for Minecraft 26.3's Mob: a living entity whose server tick runs customServerAiStep and whose use runs mobInteract; no AI.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Mob extends LivingEntity {
    private boolean persistenceRequired;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Only max health; Minecraft starts from the living-entity attributes and adds follow
        // range.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 20.0);
    }

    protected void registerGoals() {
    }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean canBeLeashed() { return true; }
    public boolean removeWhenFarAway(double distance) { return true; }
    public boolean requiresCustomPersistence() { return false; }

    /** Ticks the entity, runs {@link #customServerAiStep} on the server and the ambient sound every interval. */
    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || !(level() instanceof ServerLevel serverLevel)) return;
        customServerAiStep(serverLevel);
        // A fixed interval here; Minecraft rolls a random chance that rises since the last sound.
        if (!isRemoved() && tickCount % getAmbientSoundInterval() == 0) playAmbientSound();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }

    /** This host has no sound output: fetching the sound is all there is. */
    public void playAmbientSound() {
        getAmbientSound();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Minecraft first returns PASS for a dead mob.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
    }
}
