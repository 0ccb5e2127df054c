// Stand-in for Mojang's DataFixerUpper: Codec, only what the mod calls (plain host behaviour, not the real code).
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** Host helper: a codec from a pair of functions over one format's values (e.g. NBT tags). */
    static <A, V> Codec<A> of(DynamicOps<V> format, Function<A, V> writer, Function<V, A> reader) {
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                if (ops != format) return DataResult.error("Unsupported format " + ops);
                return DataResult.success((T) writer.apply(input));
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                if (ops != format) return DataResult.error("Unsupported format " + ops);
                try {
                    A a = reader.apply((V) input);
                    return a == null ? DataResult.error("Could not read " + input) : DataResult.success(a);
                } catch (RuntimeException e) {
                    return DataResult.error(e.getMessage());
                }
            }
        };
    }
}
