// Stand-in for Minecraft 1.20.1: Holder (a registered value, e.g. a note block sound or a point-of-interest type).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(key) */
    boolean m_203565_(ResourceKey<T> key);

    /** direct: a value with no registry key */
    static <T> Holder<T> m_205709_(T value) {
        return new Reference<>(null, value);
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public Reference(T value) {
            this(null, value);
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> k) {
            return key != null && key == k;
        }

        @Override
        public String toString() {
            return "Reference{" + (key == null ? "" : key + "=") + value + "}";
        }
    }
}
