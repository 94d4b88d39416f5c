package com.soldelio.vendor.verify;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A minimal reader for compiled {@code .class} files.
 *
 * <p>No bytecode library is used: the constant pool is a flat, length-prefixed table, and the
 * questions asked of it are which UTF-8 strings it holds, which class is the superclass, and
 * whether a {@code Fieldref} for a given field sits behind a {@code putfield} opcode.
 */
public final class ClassScan {

    /**
     * Static helpers only. Each method parses the buffer from the start, so no state is shared
     * between calls.
     */
    private ClassScan() {}

    /**
     * Whether any {@code putfield} in the class appears to target the named field. Looks for the
     * {@code putfield} opcode followed by a matching {@code Fieldref} index anywhere in the bytes.
     */
    public static boolean writesField(byte[] classBytes, String fieldName) {
        Set<Integer> refs = fieldRefIndices(classBytes, fieldName);
        for (int ref : refs) {
            // The putfield operand is a big-endian u2 pool index. For example, ref 300 (0x012C)
            // gives hi 0x01 and lo 0x2C.
            int hi = (ref >> 8) & 0xff;
            int lo = ref & 0xff;
            // Every byte of the file is scanned, not only method code, so a matching three-byte
            // run anywhere counts as a hit.
            for (int i = 0; i + 2 < classBytes.length; i++) {
                if (classBytes[i] == (byte) 0xb5 && classBytes[i + 1] == (byte) hi && classBytes[i + 2] == (byte) lo) {
                    return true; // putfield #ref
                }
            }
        }
        return false;
    }

    /** Whether the constant pool holds a {@code Fieldref} for the named field. */
    public static boolean touchesField(byte[] classBytes, String fieldName) {
        // A Fieldref sits in the pool for reads as well as writes, so this is true even when the
        // field is only read.
        return !fieldRefIndices(classBytes, fieldName).isEmpty();
    }

    /** Constant-pool indices of the {@code Fieldref}s whose {@code NameAndType} is the named field. */
    private static Set<Integer> fieldRefIndices(byte[] classBytes, String fieldName) {
        ByteBuffer in = ByteBuffer.wrap(classBytes);
        // ByteBuffer defaults to big-endian, which is the class-file byte order.
        in.getInt();                          // magic
        in.getShort(); in.getShort();         // minor, major
        // The u2 count is unsigned, hence the mask. Valid indices run from 1 to cp - 1, and slot 0
        // is never filled.
        int cp = in.getShort() & 0xffff;
        String[] utf8 = new String[cp];
        int[][] fieldref = new int[cp][];     // [name_and_type]
        int[][] nat = new int[cp][];          // [name_index, descriptor_index]
        for (int i = 1; i < cp; i++) {
            int tag = in.get() & 0xff;
            switch (tag) {
                case 1 -> {                   // Utf8
                    int len = in.getShort() & 0xffff;
                    byte[] b = new byte[len];
                    in.get(b);
                    utf8[i] = new String(b, StandardCharsets.UTF_8);
                }
                case 7, 8, 16, 19, 20 -> in.getShort();   // Class, String, MethodType, Module, Package
                case 15 -> {                  // MethodHandle
                    in.get();
                    in.getShort();
                }
                case 9 -> {                   // Fieldref: class_index is skipped
                    in.getShort();
                    fieldref[i] = new int[] {in.getShort() & 0xffff};
                }
                case 12 -> nat[i] = new int[] {in.getShort() & 0xffff, in.getShort() & 0xffff};
                case 10, 11, 17, 18 -> {      // Methodref, InterfaceMethodref, Dynamic, InvokeDynamic
                    in.getShort();
                    in.getShort();
                }
                case 3, 4 -> in.getInt();     // Integer, Float
                // These entries take two pool indices. Skipping the second keeps every array
                // indexed by pool index.
                case 5, 6 -> {                // Long, Double occupy two slots
                    in.getLong();
                    i++;
                }
                // Pool entries have no shared length field, so an unknown tag cannot be stepped
                // over. Parsing stops instead of misreading the rest.
                default -> throw new IllegalStateException("unknown constant pool tag " + tag);
            }
        }
        Set<Integer> hits = new HashSet<>();
        for (int i = 1; i < cp; i++) {
            if (fieldref[i] == null) continue;
            int nt = fieldref[i][0];
            // This drops NameAndType indices that are out of range or that don't point at a
            // NameAndType entry.
            if (nt <= 0 || nt >= cp || nat[nt] == null) continue;
            // Only the name is compared; the descriptor and owning class are ignored. A null utf8
            // slot simply fails equals.
            if (fieldName.equals(utf8[nat[nt][0]])) {
                hits.add(i);
            }
        }
        return hits;
    }

    /** The internal name of the class's superclass, or null for {@code java/lang/Object}. */
    public static String superClassName(byte[] classBytes) {
        ByteBuffer in = ByteBuffer.wrap(classBytes);
        in.getInt();
        in.getShort();
        in.getShort();
        int cp = in.getShort() & 0xffff;
        String[] utf8 = new String[cp];
        int[] classNameIndex = new int[cp];
        for (int i = 1; i < cp; i++) {
            int tag = in.get() & 0xff;
            switch (tag) {
                case 1 -> {
                    int len = in.getShort() & 0xffff;
                    byte[] b = new byte[len];
                    in.get(b);
                    utf8[i] = new String(b, StandardCharsets.UTF_8);
                }
                case 7 -> classNameIndex[i] = in.getShort() & 0xffff;
                case 8, 16, 19, 20 -> in.getShort();
                case 15 -> {
                    in.get();
                    in.getShort();
                }
                // Fieldref and NameAndType are skipped here as two u2 fields, the same as the
                // method refs.
                case 9, 10, 11, 12, 17, 18 -> {
                    in.getShort();
                    in.getShort();
                }
                case 3, 4 -> in.getInt();
                case 5, 6 -> {
                    in.getLong();
                    i++;
                }
                default -> throw new IllegalStateException("unknown constant pool tag " + tag);
            }
        }
        // The fields after the pool come in a fixed order: access_flags, this_class, then
        // super_class.
        in.getShort(); // access_flags
        in.getShort(); // this_class
        int superIndex = in.getShort() & 0xffff;
        // Index 0 means no superclass. A zero in classNameIndex means the index does not name a
        // Class entry.
        if (superIndex == 0 || classNameIndex[superIndex] == 0) {
            return null;
        }
        return utf8[classNameIndex[superIndex]];
    }

    /** Every UTF-8 literal the class carries: class names, method names, string constants. */
    public static List<String> utf8Constants(byte[] classBytes) {
        // Strings come back in pool order. They also include descriptors and attribute names, not
        // only the kinds listed above.
        List<String> out = new ArrayList<>();
        ByteBuffer in = ByteBuffer.wrap(classBytes);
        in.getInt();
        in.getShort();
        in.getShort();
        int cp = in.getShort() & 0xffff;
        for (int i = 1; i < cp; i++) {
            int tag = in.get() & 0xff;
            switch (tag) {
                case 1 -> {
                    int len = in.getShort() & 0xffff;
                    byte[] b = new byte[len];
                    in.get(b);
                    out.add(new String(b, StandardCharsets.UTF_8));
                }
                case 7, 8, 16, 19, 20 -> in.getShort();
                case 15 -> {
                    in.get();
                    in.getShort();
                }
                case 9, 10, 11, 12, 17, 18 -> {
                    in.getShort();
                    in.getShort();
                }
                case 3, 4 -> in.getInt();
                case 5, 6 -> {
                    in.getLong();
                    i++;
                }
                default -> throw new IllegalStateException("unknown constant pool tag " + tag);
            }
        }
        return out;
    }
}
