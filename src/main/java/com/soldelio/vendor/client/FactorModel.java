package com.soldelio.vendor.client;

import com.soldelio.vendor.entity.FactorLook;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.util.Mth;

/**
 * The Factor's model: a plain {@link VillagerModel} plus a slow breath -- the body and head
 * rise and settle, the head and arms tilt slightly.
 *
 * <p>The breath is a sine applied on top of {@code setupAnim}'s pose.
 */
public final class FactorModel extends VillagerModel {
    private final ModelPart breathBody;
    private final ModelPart breathHead;
    private final ModelPart breathArms;

    /**
     * The root must have body, head and arms children, as the villager layer does; the lookups
     * fail if one is missing.
     */
    public FactorModel(ModelPart root) {
        super(root);
        this.breathBody = root.getChild("body");
        this.breathHead = root.getChild("head");
        this.breathArms = root.getChild("arms");
    }

    @Override
    public void setupAnim(VillagerRenderState state) {
        // The base pose is set first; the breath offsets are added onto it, so they must come
        // after.
        super.setupAnim(state);

        // One breath every 70 ticks (3.5 s), driven by ageInTicks so the cycle is continuous.
        float t = state.ageInTicks / FactorLook.BREATH_PERIOD_TICKS * (float) (Math.PI * 2.0);
        float breath = Mth.sin(t);

        // All four offsets share one sine, so the rise and the tilts peak together.
        this.breathBody.y += breath * FactorLook.BODY_RISE;       // chest rises on the inhale
        this.breathHead.y += breath * FactorLook.BODY_RISE;       // the head rides with it, not independently
        this.breathHead.xRot += breath * FactorLook.HEAD_BREATH;   // and tips a degree or so
        this.breathArms.xRot += breath * FactorLook.ARM_BREATH;   // the folded arms ride the chest too
    }
}
