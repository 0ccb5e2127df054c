// Stand-in for Minecraft 1.20.1: ModelPart, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

/**
 * A named model part with a rotation, a visibility flag and children. The stand-in has no layer
 * definitions (no cubes): a child part is made the first time a model asks for it by name.
 * Drawing a visible part records its path ("head/hat") in the buffer it is drawn into.
 */
public final class ModelPart {
    /** xRot, yRot, zRot (radians) */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** visible */
    public boolean f_104207_ = true;

    private final String path;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    public ModelPart(String path) {
        this.path = path;
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        return children.computeIfAbsent(name, n -> new ModelPart(path.isEmpty() ? n : path + "/" + n));
    }

    /** render(poseStack, consumer, light, overlay, r, g, b, a): this part and its children, when visible. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        poseStack.m_85836_();
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (!path.isEmpty() && consumer instanceof BufferBuilder builder) {
            builder.drawPart(path);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** Host side: the paths of the parts under this one, each before its children's. */
    public List<String> partPaths() {
        List<String> paths = new ArrayList<>();
        for (ModelPart child : children.values()) {
            paths.add(child.path);
            paths.addAll(child.partPaths());
        }
        return paths;
    }

    /** Host side: the part's path from its root ("" for a root). */
    public String path() {
        return path;
    }

    @Override
    public String toString() {
        return "ModelPart[" + path + "]";
    }
}
