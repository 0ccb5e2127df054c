// Stand-in for Mojang's DataFixerUpper: DynamicOps, the format a Codec reads and writes (here only NbtOps).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();
}
