package com.soldelio.vendor.client;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

/** Render state for {@link FactorRenderer}: the base villager state plus the nameplate text. */
public final class FactorRenderState extends VillagerRenderState {
    /** The owner's name for the top nameplate line, captured in {@code extractRenderState}. */
    public String ownerName = "";
}
