// Stand-in for Minecraft 1.20.1: Minecraft, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.StandInResourceManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.StandInClient;

/**
 * The client, in the same process as the server. Its level is the level the local player's
 * server player is in (the server's own level object), so client code sees the same entities.
 * The mod reads level and player under two names each; the host sets both together. Opening or
 * closing a screen prints it (see StandInClient).
 */
public class Minecraft {
    /** GUI-scaled window size (an 854x480 window at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    /** level */
    public Level f_91073_;
    public Level level;
    /** player */
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** hitResult: what the crosshair points at (set by the host). */
    public HitResult f_91077_;

    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final SkinManager skinManager = new SkinManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final StandInResourceManager resourceManager = new StandInResourceManager();
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final Camera camera = new Camera();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** execute: the stand-in's client and server share one thread, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * setScreen: closing to the game while the player is dead opens the death screen instead;
     * a new screen is initialised at the window's GUI size.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91074_ != null && f_91074_.m_21224_()) {
            screen = new DeathScreen(null, false);
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
        if (f_91080_ == screen) {
            StandInClient.renderScreen(1.0F);
        }
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    /** getSkinManager */
    public SkinManager m_91109_() {
        return skinManager;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getResourceManager */
    public StandInResourceManager m_91098_() {
        return resourceManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** Host side: the main camera. */
    public Camera camera() {
        return camera;
    }

    /** Host side: sets the client level (both names). */
    public void setLevel(Level level) {
        this.f_91073_ = level;
        this.level = level;
    }

    /** Host side: sets the local player (both names). */
    public void setPlayer(LocalPlayer player) {
        this.f_91074_ = player;
        this.player = player;
    }
}
