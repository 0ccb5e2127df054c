// Stand-in for Minecraft 1.20.1: BufferBuilder, only what the mod calls (plain host behaviour, not the real code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the vertices written to it (position, colour, uv, light) and the names of the model parts
 * drawn into it; nothing reaches a GPU.
 */
public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: position, colour (-1 when none given), texture uv. */
    public record Vertex(double x, double y, double z, int color, float u, float v, int light) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private final List<String> parts = new ArrayList<>();
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private double x, y, z;
    private int color = -1;
    private float u, v;
    private int light;

    /** begin(mode, format) */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
        parts.clear();
    }

    /** end: hands the written vertices over as a rendered buffer. */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        RenderedBuffer done = new RenderedBuffer(mode, format, List.copyOf(vertices), List.copyOf(parts));
        vertices.clear();
        parts.clear();
        return done;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int packedOverlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, color, u, v, light));
        color = -1;
    }

    /** Host side: a model part was drawn into this buffer (the stand-in models have no cubes). */
    public void drawPart(String path) {
        parts.add(path);
    }

    /** Host side: the vertices written so far. */
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    /** Host side: the model parts drawn so far, by path ("head/hat"). */
    public List<String> drawnParts() {
        return Collections.unmodifiableList(parts);
    }

    /** Host side: forgets what was written (a new frame). */
    public void clear() {
        vertices.clear();
        parts.clear();
        building = false;
    }

    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final List<Vertex> vertices;
        private final List<String> parts;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices, List<String> parts) {
            this.mode = mode;
            this.format = format;
            this.vertices = vertices;
            this.parts = parts;
        }

        /** Host side: the model parts drawn. */
        public List<String> drawnParts() {
            return parts;
        }

        /** Host side: what was drawn. */
        public List<Vertex> vertices() {
            return vertices;
        }

        public VertexFormat.Mode mode() {
            return mode;
        }

        public VertexFormat format() {
            return format;
        }
    }
}
