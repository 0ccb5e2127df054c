// Stand-in for Forge 47 for Minecraft 1.20.1: ScreenEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Carries the screen a screen event is about; Init.Post gives listeners a read-only view of the
 * screen's widget list and hands each add or remove to the host's callbacks, so widgets change
 * only through those two consumers.
 */
public abstract class ScreenEvent extends net.minecraftforge.eventbus.api.Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A screen's init; listeners may add or remove its widgets. */
    public abstract static class Init extends ScreenEvent {
        private final List<AbstractWidget> listenerList;
        private final Consumer<AbstractWidget> add;
        private final Consumer<AbstractWidget> remove;

        protected Init(Screen screen, List<AbstractWidget> listenerList, Consumer<AbstractWidget> add,
                       Consumer<AbstractWidget> remove) {
            super(screen);
            this.listenerList = Collections.unmodifiableList(listenerList);
            this.add = add;
            this.remove = remove;
        }

        public List<AbstractWidget> getListenersList() {
            return listenerList;
        }

        public void addListener(AbstractWidget listener) {
            add.accept(listener);
        }

        public void removeListener(AbstractWidget listener) {
            remove.accept(listener);
        }

        /** After the screen's own init. */
        public static class Post extends Init {
            public Post(Screen screen, List<AbstractWidget> listenerList, Consumer<AbstractWidget> add,
                        Consumer<AbstractWidget> remove) {
                super(screen, listenerList, add, remove);
            }
        }
    }
}
