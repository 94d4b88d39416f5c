// Stand-in for Minecraft 26.3's PoseStack: a stack of translations, no matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    /**
     * Keeps only a translation per pose; Minecraft's PoseStack keeps pose and normal matrices.
     */
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[3]);
    }

    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        float[] t = poses.peek();
        t[0] += x;
        t[1] += y;
        t[2] += z;
    }

    /** The current pose's translation. */
    public Vec3 translation() {
        float[] t = poses.peek();
        return new Vec3(t[0], t[1], t[2]);
    }
}
