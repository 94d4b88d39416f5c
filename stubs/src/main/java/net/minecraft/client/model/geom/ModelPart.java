// Stand-in for Minecraft 26.3's ModelPart: a position and rotation with named children, no cubes.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final float[] initialPose = new float[6];
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Sets the current and the baked pose. */
    public void setInitialPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        float[] p = {x, y, z, xRot, yRot, zRot};
        System.arraycopy(p, 0, initialPose, 0, 6);
        resetPose();
    }

    /** Back to the baked pose, for this part and all below it. */
    public void resetPose() {
        x = initialPose[0];
        y = initialPose[1];
        z = initialPose[2];
        xRot = initialPose[3];
        yRot = initialPose[4];
        zRot = initialPose[5];
        // Recurses into children, unlike Minecraft's ModelPart.resetPose, which resets only this
        // part.
        children.values().forEach(ModelPart::resetPose);
    }
}
