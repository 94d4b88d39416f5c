/*
 * Registers the contract data component type, whose ContractMark codecs let the mark be saved with
 * item data and sent to clients.
 */
package com.soldelio.vendor.reg;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.vendor.ContractMark;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ModComponents {
    private ModComponents() {}

    public static final Identifier CONTRACT_MARK_ID = JRHVendor.id("contract");

    /**
     * This field is null until register runs.
     */
    public static DataComponentType<ContractMark> CONTRACT_MARK;

    public static void register() {
        // persistent supplies the saved form and networkSynchronized supplies the network form,
        // each taken from ContractMark's own codecs.
        CONTRACT_MARK = Registry.register(
                BuiltInRegistries.DATA_COMPONENT_TYPE,
                CONTRACT_MARK_ID,
                DataComponentType.<ContractMark>builder()
                        .persistent(ContractMark.CODEC)
                        .networkSynchronized(ContractMark.STREAM_CODEC)
                        .build());
    }
}
