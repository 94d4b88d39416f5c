// Stand-in for Minecraft 26.3's DamageSource: the damage type and the entity that caused it, if any.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity causingEntity;

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    /**
     * Sets only the causing entity; Minecraft also makes it the direct entity.
     */
    public DamageSource(Holder<DamageType> type, @Nullable Entity attacker) {
        this.type = type;
        this.causingEntity = attacker;
    }

    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type().msgId();
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
