package com.soldelio.vendor.client;

import com.soldelio.vendor.JRHVendor;
import com.soldelio.vendor.entity.FactorEntity;
import com.soldelio.vendor.entity.FactorLook;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the Factor with a three-line nameplate. The two lower lines are fixed translations;
 * only the top line varies, carrying the owner's name.
 *
 * <p>The lines are stacked in the render pass: each extra line steps one text line-height up
 * the +Y axis.
 */
public final class FactorRenderer
        extends MobRenderer<FactorEntity, FactorRenderState, FactorModel> {
    private static final Identifier TEXTURE = JRHVendor.id("textures/entity/factor.png");

    /** One text line-height in world units -- the step between nameplate lines. */
    private static final float LINE_STEP = 0.25875F;

    public FactorRenderer(EntityRendererProvider.Context context) {
        // 0.5 is the shadow radius; the model is baked from the FACTOR entry's layer.
        super(context, new FactorModel(context.bakeLayer(ClientModels.FACTOR.layer())), 0.5F);
    }

    @Override
    public FactorRenderState createRenderState() {
        return new FactorRenderState();
    }

    @Override
    public Identifier getTextureLocation(FactorRenderState state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(FactorEntity entity, FactorRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Copied into the state because the nameplate pass reads the state, not the entity.
        state.ownerName = entity.ownerName();
        // The Factor never shows the unhappy head shake.
        state.isUnhappy = false;

        // The head tracks the nearest player within 12 blocks; with nobody near it looks ahead.
        Player nearest = entity.level().getNearestPlayer(entity, FactorLook.LOOK_RANGE);
        // No player in range: both angles are zero, so the head faces along the body.
        if (nearest == null) {
            state.yRot = 0.0F;
            state.xRot = 0.0F;
            return;
        }
        double dx = nearest.getX() - entity.getX();
        double dz = nearest.getZ() - entity.getZ();
        // Eye to eye, so the pitch aims at the player's face rather than their feet.
        double dy = nearest.getEyeY() - (entity.getY() + entity.getEyeHeight());
        // atan2 measures from +X, while yaw 0 faces +Z. A player along +Z gives 90 - 90 = 0, and
        // one along +X gives -90.
        float wantedYaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        float horizontal = (float) Math.sqrt(dx * dx + dz * dz);
        // Negated because pitch is positive looking down; a player above (dy > 0) gives an upward,
        // negative pitch.
        float wantedPitch = (float) -(Mth.atan2(dy, horizontal) * (180.0D / Math.PI));

        // yRot is stored relative to the body: the model applies its own body yaw on top, so an
        // absolute world yaw would turn the head twice. Clamp to a believable neck.
        state.yRot = Mth.clamp(Mth.wrapDegrees(wantedYaw - state.bodyRot), -FactorLook.MAX_HEAD_YAW, FactorLook.MAX_HEAD_YAW);
        // Pitch needs no body correction, only the clamp.
        state.xRot = Mth.clamp(wantedPitch, -FactorLook.MAX_HEAD_PITCH, FactorLook.MAX_HEAD_PITCH);
    }

    @Override
    protected boolean shouldShowName(FactorEntity entity, double distanceSq) {
        return true; // always shown
    }

    @Override
    protected Component getNameTag(FactorEntity entity) {
        // Only the top line comes from here; the two fixed lines are added in submitNameDisplay.
        return Component.translatable("nameplate.jrhvendor.line1", displayOwner(entity.ownerName()));
    }

    private static String displayOwner(String ownerName) {
        // "?" stands in while the owner's name is missing or blank.
        return ownerName == null || ownerName.isEmpty() ? "?" : ownerName;
    }

    @Override
    protected void submitNameDisplay(FactorRenderState state, PoseStack pose,
            SubmitNodeCollector collector, CameraRenderState camera) {
        Vec3 attachment = state.nameTagAttachment;
        // Without an attachment point nothing is drawn, not even the fixed lines.
        if (attachment == null) {
            return;
        }
        // Falls back to the stored owner name when no name tag was extracted.
        Component top = state.nameTag != null
                ? state.nameTag
                : Component.translatable("nameplate.jrhvendor.line1", displayOwner(state.ownerName));

        // Push/pop keeps the two LINE_STEP raises from leaking into later rendering.
        pose.pushPose();
        // Bottom-up, since each translate raises the space the next line gets drawn in: the
        // third line sits lowest, the owner's name topmost.
        submitLine(collector, pose, state, camera, attachment,
                Component.translatable("nameplate.jrhvendor.line3"));
        pose.translate(0.0F, LINE_STEP, 0.0F);
        submitLine(collector, pose, state, camera, attachment,
                Component.translatable("nameplate.jrhvendor.line2"));
        pose.translate(0.0F, LINE_STEP, 0.0F);
        // After two steps the top line sits 2 × 0.25875 = 0.5175 above the bottom one.
        submitLine(collector, pose, state, camera, attachment, top);
        pose.popPose();
    }

    private static void submitLine(SubmitNodeCollector collector, PoseStack pose,
            FactorRenderState state, CameraRenderState camera, Vec3 attachment, Component text) {
        // All three lines share the same attachment point; only the pose translation separates
        // them.
        collector.submitNameTag(pose, attachment, 0, text, true, state.lightCoords, camera);
    }
}
