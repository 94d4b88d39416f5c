// Stand-in for Minecraft 26.3's SubmitNodeStorage: records the name tags submitted to it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /** One submitted name tag, with the pose translation current at submission. */
    public record NameTag(Component text, Vec3 attachment, int yOffset, Vec3 translation) {
    }

    private final List<NameTag> nameTags = new ArrayList<>();

    @Override
    public void submitNameTag(PoseStack pose, Vec3 attachment, int yOffset, Component text, boolean seeThrough,
            int lightCoords, CameraRenderState camera) {
        // Drops seeThrough, lightCoords and camera, which Minecraft's storage keeps.
        nameTags.add(new NameTag(text, attachment, yOffset, pose.translation()));
    }

    public List<NameTag> nameTags() {
        return nameTags;
    }
}
