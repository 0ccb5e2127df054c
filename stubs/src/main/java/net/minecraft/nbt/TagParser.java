// Stand-in for Minecraft 1.20.1: TagParser, the text form of NBT (SNBT) as commands read it (plain host behaviour, not the real code).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Reads {key:value,...}, [values], [B;/I;/L; numbers], quoted or bare strings, and numbers by suffix (b s L f d). */
public class TagParser {
    private static final SimpleCommandExceptionType ERROR_TRAILING_DATA = new SimpleCommandExceptionType("Unexpected trailing data");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_KEY = new SimpleCommandExceptionType("Expected key");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE = new SimpleCommandExceptionType("Expected value");
    private static final DynamicCommandExceptionType ERROR_EXPECTED = new DynamicCommandExceptionType(c -> "Expected '" + c + "'");
    private static final DynamicCommandExceptionType ERROR_INVALID_ARRAY = new DynamicCommandExceptionType(t -> "Invalid array type '" + t + "'");
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHOLE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** parseTag: a whole string holding one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.m_129373_();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(parser.reader);
        return tag;
    }

    /** readValue */
    public Tag m_129371_() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return m_129373_();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.m_129297_(reader.readQuotedString());
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        }
        return typed(text);
    }

    /** readStruct: {key:value,...} */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw ERROR_EXPECTED_KEY.createWithContext(reader);
            }
            expect(':');
            tag.m_128365_(key, m_129371_());
            // A comma at the very end of the input shows up here as "Expected '}'"; the game
            // reports "Expected key" at that point.
            if (!nextElement()) break;
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        if (reader.canRead(2) && reader.peek(1) == ';') {
            char type = reader.read();
            reader.skip();
            List<Long> values = new ArrayList<>();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                // Any number is taken here and floored to a long, so [B;1.7f] gives the byte 1.
                // The game wants every element to have the array's own type and gives a syntax
                // error otherwise.
                if (!(m_129371_() instanceof NumericTag n)) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
                values.add(n.getAsLong());
                if (!nextElement()) break;
            }
            expect(']');
            switch (type) {
                case 'B': {
                    byte[] a = new byte[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue();
                    return new ArrayTag(a);
                }
                case 'I': return new ArrayTag(values.stream().mapToInt(Long::intValue).toArray());
                case 'L': return new ArrayTag(values.stream().mapToLong(Long::longValue).toArray());
                // An unknown type letter is reported only after all elements are read; the game
                // checks it before reading them.
                default: throw ERROR_INVALID_ARRAY.createWithContext(reader, String.valueOf(type));
            }
        }
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            // A value whose type differs from the first one raises ListTag's
            // UnsupportedOperationException here, where the game reports a syntax error for a
            // mixed list.
            list.add(m_129371_());
            if (!nextElement()) break;
        }
        expect(']');
        return list;
    }

    private boolean nextElement() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw ERROR_EXPECTED.createWithContext(reader, String.valueOf(c));
        reader.skip();
    }

    /** A bare word: a number by its suffix, true/false as a byte, else a string. */
    private static Tag typed(String text) {
        try {
            String body = text.substring(0, text.length() - 1);
            switch (Character.toLowerCase(text.charAt(text.length() - 1))) {
                case 'b': if (WHOLE.matcher(body).matches()) return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(body)); break;
                case 's': if (WHOLE.matcher(body).matches()) return new NumericTag(Tag.TAG_SHORT, Short.parseShort(body)); break;
                case 'l': if (WHOLE.matcher(body).matches()) return new NumericTag(Tag.TAG_LONG, Long.parseLong(body)); break;
                case 'f': if (DECIMAL.matcher(body).matches()) return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(body)); break;
                case 'd': if (DECIMAL.matcher(body).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(body)); break;
                default: break;
            }
            if (WHOLE.matcher(text).matches()) return new NumericTag(Tag.TAG_INT, Integer.parseInt(text));
            if (DOUBLE_NO_SUFFIX.matcher(text).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return StringTag.m_129297_(text);
        }
        if (text.equalsIgnoreCase("true")) return new NumericTag(Tag.TAG_BYTE, (byte) 1);
        if (text.equalsIgnoreCase("false")) return new NumericTag(Tag.TAG_BYTE, (byte) 0);
        return StringTag.m_129297_(text);
    }
}
