// Stand-in for Minecraft 26.3's VillagerRenderState: the villager's render values.
package net.minecraft.client.renderer.entity.state;

public class VillagerRenderState extends LivingEntityRenderState {
    public boolean isUnhappy;
}
