// Stand-in for Forge 47 for Minecraft 1.20.1: EventBus, the host's IEventBus (listeners by event type, priority, cancelation).
package net.minecraftforge.eventbus;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericType, EventPriority priority,
                            boolean receiveCanceled, Consumer<Event> action) {
        boolean accepts(Event event) {
            if (!eventType.isInstance(event)) return false;
            if (genericType != null && event instanceof GenericEvent<?> generic) {
                return genericType.equals(generic.getGenericType());
            }
            return true;
        }
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass) {
                throw new IllegalArgumentException("Expected @SubscribeEvent method " + m + (isClass
                        ? " to be static because register() was called with a class type"
                        : " to NOT be static because register() was called with an instance"));
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes "
                        + m.getParameterCount() + " arguments; it must take exactly one argument, a subtype of Event");
            }
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            m.setAccessible(true);
            MethodHandle handle;
            try {
                handle = MethodHandles.lookup().unreflect(m);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            MethodHandle bound = isClass ? handle : handle.bindTo(target);
            Consumer<Event> action = event -> {
                try {
                    bound.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            };
            add(new Listener(m.getParameterTypes()[0], genericArgument(m.getGenericParameterTypes()[0]),
                    sub.priority(), sub.receiveCanceled(), action));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<T> type = listenerType(consumer);
        addListener(EventPriority.NORMAL, false, type, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, null, priority, receiveCanceled, e -> consumer.accept((T) e)));
    }

    private synchronized void add(Listener listener) {
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
        listeners.clear();
        listeners.addAll(sorted);
    }

    /**
     * A listener's exception leaves post here at once: an unchecked one as it is, a checked one
     * wrapped in a RuntimeException by the action built in register. Forge's own bus first hands
     * any listener exception to its exception handler, which logs it by default, and only then
     * rethrows.
     */
    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.accepts(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.action().accept(event);
        }
        return event.isCanceled();
    }

    private static Type genericArgument(Type param) {
        if (param instanceof ParameterizedType p && p.getActualTypeArguments().length == 1
                && p.getActualTypeArguments()[0] instanceof Class<?> c) {
            return c;
        }
        return null;
    }

    // ---- event type of a Consumer: from its class's Consumer<X> interface, or from the call site's lambda

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> listenerType(Consumer<T> consumer) {
        for (Type t : consumer.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> c && Event.class.isAssignableFrom(c)) {
                return (Class<T>) c;
            }
        }
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> !f.getDeclaringClass().getName().startsWith("net.minecraftforge.eventbus.")).findFirst())
                .orElseThrow();
        Class<?> type = lambdaType(caller).orElseThrow(() -> new IllegalArgumentException(
                "Cannot tell the event type of listener " + consumer + " added at " + caller));
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener added at " + caller + " does not take an Event: " + type);
        }
        return (Class<T>) type;
    }

    /** Reads the caller's bytecode: the Consumer lambda made on the caller's line gives the event type. */
    private static Optional<Class<?>> lambdaType(StackWalker.StackFrame caller) {
        Class<?> owner = caller.getDeclaringClass();
        String resource = owner.getName().replace('.', '/') + ".class";
        ClassLoader loader = owner.getClassLoader() != null ? owner.getClassLoader() : ClassLoader.getSystemClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return Optional.empty();
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            for (MethodNode method : node.methods) {
                if (!method.name.equals(caller.getMethodName()) || !method.desc.equals(caller.getDescriptor())) continue;
                int line = -1;
                org.objectweb.asm.Type found = null;
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                    if (insn instanceof LineNumberNode ln) line = ln.line;
                    if (line == caller.getLineNumber() && insn instanceof InvokeDynamicInsnNode indy
                            && indy.desc.endsWith(")Ljava/util/function/Consumer;") && indy.bsmArgs.length >= 3
                            && indy.bsmArgs[2] instanceof org.objectweb.asm.Type instantiated
                            && indy.bsmArgs[1] instanceof Handle) {
                        found = instantiated.getArgumentTypes()[0];
                    }
                }
                if (found != null) return Optional.of(Class.forName(found.getClassName(), false, loader));
            }
        } catch (Exception e) {
            return Optional.empty();
        }
        return Optional.empty();
    }
}
