package com.soldelio.vendor.client;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;

/**
 * The mod's custom client models. Each entry pairs a model layer with the class that
 * consumes it.
 */
public final class ClientModels {
    /**
     * Holds constants only; never instantiated.
     */
    private ClientModels() {
    }

    /** One custom model: its name, its layer location and its factory. */
    public record Entry(String name, ModelLayerLocation layer, Function<ModelPart, Model> factory) {
        /**
         * The part passed in must be the root baked from this entry's layer.
         */
        public Model build(ModelPart bakedRoot) {
            return factory.apply(bakedRoot);
        }
    }

    /** The Factor, built on the vanilla villager layer. */
    public static final Entry FACTOR = new Entry("FactorModel",
            ModelLayers.VILLAGER, FactorModel::new);

    /**
     * Only entries listed here are included in ALL; a new model defined above must be added too.
     */
    public static final List<Entry> ALL = List.of(FACTOR);
}
