// Stand-in for Minecraft 1.20.1: DefaultVertexFormat, only what the mod calls (plain host behaviour, not the real code).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
}
