/*
 * Builds and registers the Factor entity type, then attaches its default attributes to the
 * registered type.
 */
package com.soldelio.vendor.reg;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.entity.FactorEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Registers the Factor entity type and its default attributes.
 */
public final class ModEntities {
    private ModEntities() {}

    public static final ResourceKey<EntityType<?>> FACTOR_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, JRHVendor.id("factor"));

    public static EntityType<FactorEntity> FACTOR;

    /** Builds the Factor's entity type. */
    public static EntityType<FactorEntity> buildType() {
        // The hitbox is 0.6 wide by 1.95 tall, with the eyes at 1.62. The type gets no loot table,
        // and clients track it within 12 chunks.
        return EntityType.Builder.of(FactorEntity::new, MobCategory.MISC)
                .sized(0.6F, 1.95F)
                .eyeHeight(1.62F)
                .noLootTable()
                .clientTrackingRange(12)
                .build(FACTOR_KEY);
    }

    public static void register() {
        FACTOR = Registry.register(BuiltInRegistries.ENTITY_TYPE, FACTOR_KEY, buildType());
        // Attributes are keyed by the registered type object, so this call has to come after
        // FACTOR is assigned.
        FabricDefaultAttributeRegistry.register(FACTOR, FactorEntity.createAttributes());
    }
}
