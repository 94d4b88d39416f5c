// Stand-in for Minecraft 26.3's EntityRenderState: the per-frame values a renderer reads.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public Vec3 nameTagAttachment;
    public Component nameTag;
}
