// Stand-in for Fabric API's ClientPlayNetworking: the current client's side of the in-process payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** Returns false if {@code type} already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends {@code payload} as the current client's player; the server handles it before this returns. */
    public static void send(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        if (player == null) throw new IllegalStateException("No client player to send " + payload.type() + " from");
        CustomPacketPayload received = PayloadTypeRegistry.playC2S().transfer(payload);
        ServerPlayNetworking.receive(player.getServerPlayer(), received);
    }

    /** The client side of {@link ServerPlayNetworking#send}: runs the receiver for an already transferred payload. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(LocalPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(LocalPlayer player) {}
}
