/*
 * Plays a timed slideshow of full-screen textures on the client, each frame with an optional
 * sound, then tells the server it ended and closes itself. show() opens it with FRAMES, the first
 * init starts frame 0, a periodic override compares elapsed milliseconds with each frame's
 * duration to step forward, and the draw override paints whichever frame is current. The Skip
 * button and running past the last frame both end in finish(), whose finished flag lets the server
 * packet go out at most once.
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

/**
 * Fullscreen sequence of images with optional sound.
 * Clicking "Skip" or finishing the sequence notifies the server and closes the screen.
 */
public class LoseScreen extends Screen {

    /** Frame list: texture path (under assets/psycho_villagers/), display duration in ms, optional sound resource id. */
    public static class LoseFrame {
        /**
         * Resolved in the psycho_villagers namespace when drawn; if no such resource exists the
         * frame shows as solid black instead.
         */
        public final String texturePath;
        /**
         * Compared against the millisecond clock, so a zero or negative duration is left on the
         * first check after the frame starts.
         */
        public final int durationMs;
        @Nullable
        public final String soundId;

        public LoseFrame(String texturePath, int durationMs, @Nullable String soundId) {
            this.texturePath = texturePath;
            this.durationMs = durationMs;
            this.soundId = soundId;
        }
    }

    /**
     * Default sequence used by show(): two frames of 4000 ms each, so it lasts about 8 seconds
     * unless skipped.
     */
    public static final List<LoseFrame> FRAMES = List.of(
            new LoseFrame("textures/gui/purge/1.png", 4000, "purge_frame_1"),
            new LoseFrame("textures/gui/purge/2.png", 4000, "purge_frame_2")
    );

    private final List<LoseFrame> frames;
    /**
     * -1 means not started and a value equal to the frame count means done; the tick and draw
     * overrides only touch frames when the index lies in between.
     */
    private int frameIndex = -1;
    /**
     * Set each time a frame begins, from the same clock the elapsed-time check reads.
     */
    private long frameStartMs;
    /**
     * Once true, drawing stops, the tick does nothing and further finish() calls are ignored.
     */
    private boolean finished;

    /**
     * An empty list makes the first init step straight past the end, which finishes at once and
     * notifies the server.
     */
    public LoseScreen(List<LoseFrame> frames) {
        super(Component.m_237119_());
        this.frames = frames;
    }

    public static void show() {
        Minecraft.m_91087_().m_91152_(new LoseScreen(FRAMES));
    }

    @Override
    protected void m_7856_() {
        // A 100-wide button placed at width/2 - 50 is centred horizontally, with its top 30 pixels
        // above the bottom edge.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.psycho_villagers.lose.skip"), b -> finish())
                .m_252987_(f_96543_ / 2 - 50, f_96544_ - 30, 100, 20)
                .m_253136_());
        // init runs again on resize; only start the sequence once
        if (frameIndex < 0) {
            nextFrame();
        }
    }

    /**
     * Advances before checking the bound, so calling it on the last frame moves the index to the
     * frame count and finishes.
     */
    private void nextFrame() {
        frameIndex++;
        if (frameIndex >= frames.size()) {
            finish();
            return;
        }
        // The start time is taken before any sound plays, so a frame's duration is measured from
        // the moment it became current.
        frameStartMs = Util.m_137550_();
        LoseFrame frame = frames.get(frameIndex);
        if (frame.soundId != null) {
            playFrameSound(frame.soundId);
        }
    }

    private void playFrameSound(String soundId) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("psycho_villagers", soundId);
        // Sounds not registered with the sound manager are skipped silently rather than played.
        if (Minecraft.m_91087_().m_91106_().m_120384_(loc) == null) return;
        SoundEvent soundEvent = SoundEvent.m_262824_(loc);
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(soundEvent, 1.0f));
    }

    @Override
    public void m_86600_() {
        if (finished || frameIndex < 0 || frameIndex >= frames.size()) return;
        LoseFrame current = frames.get(frameIndex);
        // For a frame started at 10000 ms with 4000 ms duration, the switch happens on the first
        // check at or after 14000 ms; the next frame's timer starts then, not at exactly 14000.
        if (Util.m_137550_() - frameStartMs >= current.durationMs) {
            nextFrame();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (finished) return;
        // Before the first frame starts the screen is filled black.
        if (frameIndex >= 0 && frameIndex < frames.size()) {
            renderFrame(guiGraphics, frames.get(frameIndex));
        } else {
            guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
        }
        // Called after the frame so the Skip button is drawn over the image.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderFrame(GuiGraphics guiGraphics, LoseFrame frame) {
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("psycho_villagers", frame.texturePath);
        // Checks that the texture resource exists before binding it; a missing one gives the same
        // black fill as an unstarted screen.
        if (Minecraft.m_91087_().m_91098_().m_213713_(texture).isEmpty()) {
            guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
            return;
        }
        drawFullscreenTexture(guiGraphics, texture);
    }

    private void drawFullscreenTexture(GuiGraphics guiGraphics, ResourceLocation texture) {
        // Draws one quad from (0,0) to (width,height) with texture coordinates 0..1, so the image
        // is stretched to the screen whatever its aspect ratio.
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buffer.m_252986_(matrix, 0, f_96544_, 0).m_7421_(0, 1).m_5752_();
        buffer.m_252986_(matrix, f_96543_, f_96544_, 0).m_7421_(1, 1).m_5752_();
        buffer.m_252986_(matrix, f_96543_, 0, 0).m_7421_(1, 0).m_5752_();
        buffer.m_252986_(matrix, 0, 0, 0).m_7421_(0, 0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
        // Blending is switched back off so it does not carry into later GUI drawing.
        RenderSystem.disableBlend();
    }

    private void finish() {
        // Makes a second call, such as Skip pressed while the last frame is ending, do nothing.
        if (finished) return;
        finished = true;
        NetworkHandler.CHANNEL.sendToServer(new LoseScreenFinishedPacket());
        // Setting no screen closes this one.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // no default background
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
