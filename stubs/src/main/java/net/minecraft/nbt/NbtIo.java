// Stand-in for Minecraft 26.3's NbtIo: binary and gzip NBT files (a type byte, then the payload).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(path))))) {
            write(tag, out);
        }
    }

    /**
     * The accounter is ignored here; Minecraft's NbtIo charges each read against it and fails past
     * its limit.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(path))))) {
            return read(in);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        // No root name is written after the type byte here, while Minecraft writes an empty one,
        // so the two file layouts do not match.
        writeAnyTag(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        if (readAnyTag(in) instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a compound");
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    public static Tag readAnyTag(DataInput in) throws IOException {
        return readPayload(in.readByte(), in);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case EndTag t -> { }
            case ByteTag t -> out.writeByte(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case IntArrayTag t -> {
                int[] data = t.getAsIntArray();
                out.writeInt(data.length);
                for (int v : data) {
                    out.writeInt(v);
                }
            }
            case ListTag t -> {
                // Each element carries its own type byte after the count here; Minecraft writes
                // one element type before the count.
                out.writeInt(t.size());
                for (Tag element : t) {
                    writeAnyTag(element, out);
                }
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag value = t.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    writePayload(value, out);
                }
                out.writeByte(0);
            }
            default -> throw new IOException("Cannot write tag " + tag.getClass().getName());
        }
    }

    private static Tag readPayload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 0 -> EndTag.INSTANCE;
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 11 -> {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                yield new IntArrayTag(data);
            }
            case 9 -> {
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) {
                    list.add(readAnyTag(in));
                }
                yield list;
            }
            case 10 -> {
                CompoundTag compound = new CompoundTag();
                for (byte type = in.readByte(); type != 0; type = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(type, in));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
