// Stand-in for Minecraft 1.20.1: CompoundTag, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    /** copy */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(TAG_END);
    }

    // ---- keys ----

    /** getAllKeys */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** isEmpty */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type); type 99 matches any number */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        byte id = t.m_7060_();
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** get */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    // ---- setters ----

    /** putInt */
    public void m_128405_(String key, int v) {
        tags.put(key, new NumericTag(TAG_INT, v));
    }

    /** putLong */
    public void m_128356_(String key, long v) {
        tags.put(key, new NumericTag(TAG_LONG, v));
    }

    /** putFloat */
    public void m_128350_(String key, float v) {
        tags.put(key, new NumericTag(TAG_FLOAT, v));
    }

    /** putDouble */
    public void m_128347_(String key, double v) {
        tags.put(key, new NumericTag(TAG_DOUBLE, v));
    }

    /** putBoolean (a byte 1 or 0) */
    public void m_128379_(String key, boolean v) {
        tags.put(key, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0)));
    }

    public void putBoolean(String key, boolean v) {
        m_128379_(key, v);
    }

    /** putString */
    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    /** putUUID (an int array of 4) */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new ArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** putLongArray */
    public void m_128388_(String key, long[] v) {
        tags.put(key, new ArrayTag(v));
    }

    // ---- getters (0 / "" / empty when missing or of another type) ----

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    private long whole(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    /** getInt */
    public int m_128451_(String key) {
        // For a float or double outside the int range, this keeps the low 32 bits of the floored
        // long. A double of 3.0E9 gives -1294967296 here, while the game floors straight to an int
        // and returns 2147483647.
        return (int) whole(key);
    }

    /** getLong */
    public long m_128454_(String key) {
        return whole(key);
    }

    /** getFloat */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return (byte) whole(key) != 0;
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    /** getString */
    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : "";
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.getArray() instanceof int[] i && i.length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        int[] i = tags.get(key) instanceof ArrayTag a && a.getArray() instanceof int[] ia ? ia : new int[0];
        if (i.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + i.length);
        return new UUID((long) i[0] << 32 | (i[1] & 0xFFFFFFFFL), (long) i[2] << 32 | (i[3] & 0xFFFFFFFFL));
    }

    /** getLongArray */
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.getArray() instanceof long[] l ? l : new long[0];
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): the list when its elements have that type (or it is empty), else a new empty list */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT, keys sorted as the game prints them */
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String k : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(tags.get(k));
        }
        return sb.append('}').toString();
    }
}
