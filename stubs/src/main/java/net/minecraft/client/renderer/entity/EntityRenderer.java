// Stand-in for Minecraft 26.3's EntityRenderer: fills a render state and submits its name tag; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context, float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.ageInTicks = entity.tickCount + partialTick;
        // Fixed full brightness here; the game's renderer reads the light at the entity's
        // position.
        state.lightCoords = 0xF000F0;
        state.nameTagAttachment = new Vec3(0.0, entity.getEyeHeight() + 0.5, 0.0);
        state.nameTag = shouldShowName(entity, 0.0) ? getNameTag(entity) : null;
    }

    /**
     * Always false here, so no name tag is set unless a subclass overrides this; the game's
     * renderer checks name visibility and distance.
     */
    protected boolean shouldShowName(T entity, double distanceSq) {
        return false;
    }

    protected Component getNameTag(T entity) {
        return entity.getName();
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) {
            submitNameDisplay(state, pose, collector, camera);
        }
    }

    protected void submitNameDisplay(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTagAttachment != null) {
            collector.submitNameTag(pose, state.nameTagAttachment, 0, state.nameTag, true, state.lightCoords, camera);
        }
    }
}
