// Stand-in for Minecraft 26.3's Attributes: the entity attributes the mod and the host use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = attribute("max_health", 20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("movement_speed", 0.7);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("knockback_resistance", 0.0);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute("follow_range", 32.0);

    private Attributes() {}

    /**
     * The attribute is a direct holder here, not a registered one as in Minecraft.
     */
    private static Holder<Attribute> attribute(String name, double defaultValue) {
        return Holder.direct(new Attribute("attribute.name." + name, defaultValue));
    }
}
