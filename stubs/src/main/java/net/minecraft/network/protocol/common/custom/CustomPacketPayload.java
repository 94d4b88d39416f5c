// Stand-in for Minecraft 26.3's CustomPacketPayload: a payload names its type, and the type its id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload type's id, under which its codec and receivers are registered. */
    record Type<T extends CustomPacketPayload>(Identifier id) { }
}
