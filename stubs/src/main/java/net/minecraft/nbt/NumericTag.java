// Stand-in for Minecraft 1.20.1: NumericTag (byte/short/int/long/float/double tags in one class), host side of NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    /** The value; a float or double read as a whole number is rounded down, as the game does. */
    public Number getAsNumber() {
        return value;
    }

    long getAsLong() {
        return id == TAG_FLOAT || id == TAG_DOUBLE ? (long) Math.floor(value.doubleValue()) : value.longValue();
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Values are compared with Number.equals here, so NaN equals NaN and 0.0 differs from
        // -0.0. The game's float and double tags compare with ==, which gives the reverse.
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_INT -> value.toString();
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            default -> value + "d";
        };
    }
}
