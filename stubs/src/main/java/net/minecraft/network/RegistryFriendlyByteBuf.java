// Stand-in for Minecraft 26.3's RegistryFriendlyByteBuf: a netty ByteBuf wrapper that payload stream codecs write to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

/** Reads and writes go straight through to the wrapped buffer. */
public class RegistryFriendlyByteBuf extends WrappedByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
