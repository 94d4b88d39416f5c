// Stand-in for Minecraft 26.3's VillagerModel: the villager parts, head turned from the render state.
package net.minecraft.client.model.npc;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;

public class VillagerModel extends EntityModel<VillagerRenderState> {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart arms;

    public VillagerModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.arms = root.getChild("arms");
    }

    @Override
    public void setupAnim(VillagerRenderState state) {
        super.setupAnim(state);
        head.yRot = state.yRot * DEG_TO_RAD;
        head.xRot = state.xRot * DEG_TO_RAD;
        // While unhappy, the game's model also pitches the head to a fixed angle; here the pitch
        // stays the state's xRot.
        if (state.isUnhappy) {
            head.zRot = 0.3F * (float) Math.sin(0.45F * state.ageInTicks);
        }
    }

    public ModelPart getHead() {
        return head;
    }
}
