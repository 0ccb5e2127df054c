// Stand-in for Minecraft 1.20.1: SkinManager, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

/** No skin server: every profile gets the default skin for its id. */
public class SkinManager {
    /** getInsecureSkinLocation */
    public ResourceLocation m_240306_(GameProfile profile) {
        return profile.getId() == null ? DefaultPlayerSkin.m_118626_() : DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
