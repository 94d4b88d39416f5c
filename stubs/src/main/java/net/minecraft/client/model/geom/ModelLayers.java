// Stand-in for Minecraft 26.3's ModelLayers: the vanilla layer the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation VILLAGER = new ModelLayerLocation(Identifier.withDefaultNamespace("villager"), "main");

    private ModelLayers() {
    }
}
