// Stand-in for Minecraft 26.3's LivingEntityRenderState: body yaw and head yaw/pitch in degrees.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
}
