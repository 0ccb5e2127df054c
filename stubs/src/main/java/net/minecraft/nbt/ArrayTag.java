// Stand-in for Minecraft 1.20.1: byte/int/long array tags in one class, host side of NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * One class stands in for the game's three array tag classes here. The id set by the constructor
 * picks each cast, and any id other than byte array or int array is read as a long array.
 */
public final class ArrayTag implements Tag {
    private final byte id;
    private final Object array;

    ArrayTag(byte[] a) {
        this(TAG_BYTE_ARRAY, a);
    }

    ArrayTag(int[] a) {
        this(TAG_INT_ARRAY, a);
    }

    ArrayTag(long[] a) {
        this(TAG_LONG_ARRAY, a);
    }

    private ArrayTag(byte id, Object array) {
        this.id = id;
        this.array = array;
    }

    public Object getArray() {
        return array;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public ArrayTag m_6426_() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> new ArrayTag(((byte[]) array).clone());
            case TAG_INT_ARRAY -> new ArrayTag(((int[]) array).clone());
            default -> new ArrayTag(((long[]) array).clone());
        };
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE_ARRAY -> {
                byte[] a = (byte[]) array;
                out.writeInt(a.length);
                out.write(a);
            }
            case TAG_INT_ARRAY -> {
                int[] a = (int[]) array;
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            default -> {
                long[] a = (long[]) array;
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{t.array});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{array});
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (id) {
            case TAG_BYTE_ARRAY -> {
                sb.append("[B;");
                byte[] a = (byte[]) array;
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('B');
            }
            case TAG_INT_ARRAY -> {
                sb.append("[I;");
                int[] a = (int[]) array;
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]);
            }
            default -> {
                sb.append("[L;");
                long[] a = (long[]) array;
                for (int i = 0; i < a.length; i++) sb.append(i > 0 ? "," : "").append(a[i]).append('L');
            }
        }
        return sb.append(']').toString();
    }
}
