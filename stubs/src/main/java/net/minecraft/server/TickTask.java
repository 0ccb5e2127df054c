// Stand-in for Minecraft 1.20.1: TickTask, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.server;

/** A task handed to the server (tell); it runs at the start of the next server tick. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int m_136254_() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
