// Stand-in for Minecraft 26.3's MouseButtonEvent: where and which button (0 left, 1 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
