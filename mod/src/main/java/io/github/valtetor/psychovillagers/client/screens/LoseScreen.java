/*
 * Plays a timed slideshow of full-screen images with optional sounds, then reports completion to
 * the server and closes. Init starts the first frame only once. Each tick moves on when the
 * current frame's duration in milliseconds has passed. The skip button, or moving past the last
 * frame, calls finish, which sends LoseScreenFinishedPacket at most once. Render draws the current
 * image stretched over the screen, or solid black when no frame is active or its texture is
 * missing.
 */
package io.github.valtetor.psychovillagers.client.screens;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.cts.LoseScreenFinishedPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.joml.Matrix4f;

public class LoseScreen extends Screen {

    private final List<LoseFrame> frames;

    /**
     * -1 means not started, which init uses to start the sequence only once; a value at or past
     * frames.size() means it has run out.
     */
    private int frameIndex = -1;
    /**
     * Clock reading from Util.m_137550_ when the current frame began; each tick compares against
     * it.
     */
    private long frameStartMs;
    /**
     * Set by finish so the packet is sent and the screen cleared at most once; it also stops tick
     * and render work.
     */
    private boolean finished;

    public LoseScreen(List<LoseFrame> frames) {
        super(Component.m_237119_());
        this.frames = frames;
    }

    /**
     * Two frames of 4000 ms each, 8 seconds in total, each naming a sound path in the
     * psycho_villagers namespace.
     */
    public static final List<LoseFrame> FRAMES = List.of(
            new LoseFrame("textures/gui/purge/1.png", 4_000, "purge_frame_1"),
            new LoseFrame("textures/gui/purge/2.png", 4_000, "purge_frame_2")
    );

    public static void show() {
        Minecraft.m_91087_().m_91152_(new LoseScreen(FRAMES));
    }

    /**
     * Texture path and sound ID are relative to the psycho_villagers namespace; a null sound ID
     * plays nothing for that frame.
     */
    public static class LoseFrame {
        public final String texturePath;
        public final int durationMs;
        @Nullable
        public final String soundId;

        public LoseFrame(String texturePath, int durationMs, @Nullable String soundId) {
            this.texturePath = texturePath;
            this.durationMs = durationMs;
            this.soundId = soundId;
        }
    }

    @Override
    protected void m_7856_() {
        // Centred skip button 30 pixels above the bottom edge that ends the sequence at once.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.psycho_villagers.lose.skip"), b -> finish())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 30, 100, 20).m_253136_());
        // init also runs on resize; only start the sequence once
        if (frameIndex < 0) {
            nextFrame();
        }
    }

    /**
     * Moves to the next frame and restarts its clock; stepping past the last frame finishes
     * instead, so an empty list finishes on the first init.
     */
    private void nextFrame() {
        frameIndex++;
        if (frameIndex >= frames.size()) {
            finish();
            return;
        }
        frameStartMs = Util.m_137550_();
        String soundId = frames.get(frameIndex).soundId;
        if (soundId != null) {
            playFrameSound(soundId);
        }
    }

    private void playFrameSound(String soundId) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("psycho_villagers", soundId);
        // A null lookup for this location skips playback instead of playing an unknown sound.
        if (Minecraft.m_91087_().m_91106_().m_120384_(loc) == null) {
            return;
        }
        SoundEvent sound = SoundEvent.m_262824_(loc);
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, 1.0f));
    }

    @Override
    public void m_86600_() {
        if (finished || frameIndex < 0 || frameIndex >= frames.size()) {
            return;
        }
        // Advances at most one frame per tick: a frame started at 10000 ms lasting 4000 ms ends on
        // the first tick at or after 14000 ms.
        if (Util.m_137550_() - frameStartMs >= frames.get(frameIndex).durationMs) {
            nextFrame();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        if (finished) {
            return;
        }
        if (frameIndex >= 0 && frameIndex < frames.size()) {
            renderFrame(guiGraphics, frames.get(frameIndex));
        } else {
            guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        }
        // Called last so the skip button draws over the frame image.
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
    }

    private void renderFrame(GuiGraphics guiGraphics, LoseFrame frame) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("psycho_villagers", frame.texturePath);
        // A texture absent from the resource manager gives a black screen instead.
        if (Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent()) {
            drawFullscreenTexture(guiGraphics, texture);
        } else {
            guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        }
    }

    private void drawFullscreenTexture(GuiGraphics guiGraphics, ResourceLocation texture) {
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();

        // Corners use the GUI pose matrix and UVs from 0 to 1, stretching the whole image to the
        // screen size regardless of its aspect ratio.
        Matrix4f pose = guiGraphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(pose, 0, this.f_96544_, 0).m_7421_(0, 1).m_5752_();
        buffer.m_252986_(pose, this.f_96543_, this.f_96544_, 0).m_7421_(1, 1).m_5752_();
        buffer.m_252986_(pose, this.f_96543_, 0, 0).m_7421_(1, 0).m_5752_();
        buffer.m_252986_(pose, 0, 0, 0).m_7421_(0, 0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        // Tells the server first, then clears the screen.
        NetworkHandler.CHANNEL.sendToServer(new LoseScreenFinishedPacket());
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    /**
     * Left empty so no default background is drawn.
     */
    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
    }
}
