// Stand-in for Minecraft 26.3's Model: a tree of parts under one root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }
}
