// Stand-in for Forge 47 for Minecraft 1.20.1: FMLCommonSetupEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<Runnable> work = new ArrayList<>();

    /** The work runs on the main thread once every listener has seen the event. */
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            future.complete(null);
        });
        return future;
    }

    /** Host side: runs the enqueued work. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
