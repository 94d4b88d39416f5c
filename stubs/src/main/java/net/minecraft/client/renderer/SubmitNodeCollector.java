// Stand-in for Minecraft 26.3's SubmitNodeCollector: the name tag submission the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public interface SubmitNodeCollector {
    void submitNameTag(PoseStack pose, Vec3 attachment, int yOffset, Component text, boolean seeThrough,
            int lightCoords, CameraRenderState camera);
}
