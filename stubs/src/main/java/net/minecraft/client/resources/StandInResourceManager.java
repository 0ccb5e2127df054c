// Stand-in for Minecraft 1.20.1: the client resource manager (host side; the game's type is ResourceManager), only what the mod calls.
package net.minecraft.client.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Client resources are the class path's assets/<namespace>/<path> files. */
public class StandInResourceManager {
    /** getResource: the file's URL when it exists on the class path. */
    public Optional<URL> m_213713_(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        return Optional.ofNullable(StandInResourceManager.class.getClassLoader().getResource(path));
    }
}
