// Stand-in for Minecraft 26.3's EntityModel: setupAnim starts from the baked pose.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> extends Model {
    protected EntityModel(ModelPart root) {
        super(root);
    }

    /** Resets every part to its baked pose; subclasses pose it from the state. */
    public void setupAnim(S state) {
        root.resetPose();
    }
}
