// Stand-in for Forge 47 for Minecraft 1.20.1: CapabilityToken, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Made as an anonymous subclass ({@code new CapabilityToken<X>(){}}); its type argument names the capability. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType p) type = p.getRawType();
        return type.getTypeName();
    }
}
