// Stand-in for Minecraft 26.3's CameraRenderState: an empty value passed through rendering.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
