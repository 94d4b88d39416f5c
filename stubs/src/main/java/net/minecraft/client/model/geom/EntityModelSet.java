// Stand-in for Minecraft 26.3's EntityModelSet: bakes the villager layer into a bare part tree.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.function.Supplier;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<ModelPart>> layers;

    public EntityModelSet(Map<ModelLayerLocation, Supplier<ModelPart>> layers) {
        this.layers = layers;
    }

    public static EntityModelSet vanilla() {
        // Only the villager layer can be baked here, unlike the game's set, which bakes every
        // vanilla layer.
        return new EntityModelSet(Map.of(ModelLayers.VILLAGER, EntityModelSet::villager));
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<ModelPart> baker = layers.get(layer);
        if (baker == null) throw new IllegalArgumentException("No model for layer " + layer);
        return baker.get();
    }

    private static ModelPart villager() {
        ModelPart hat = part(0, 0, 0, 0, Map.of("hat_rim", part(0, 0, 0, (float) (-Math.PI / 2), Map.of())));
        ModelPart head = part(0, 0, 0, 0, Map.of("hat", hat, "nose", part(0, -2, 0, 0, Map.of())));
        ModelPart body = part(0, 0, 0, 0, Map.of("jacket", part(0, 0, 0, 0, Map.of())));
        return part(0, 0, 0, 0, Map.of("head", head, "body", body,
                "arms", part(0, 3, -1, -0.75F, Map.of()),
                "right_leg", part(-2, 12, 0, 0, Map.of()),
                "left_leg", part(2, 12, 0, 0, Map.of())));
    }

    private static ModelPart part(float x, float y, float z, float xRot, Map<String, ModelPart> children) {
        ModelPart part = new ModelPart(children);
        part.setInitialPose(x, y, z, xRot, 0, 0);
        return part;
    }
}
