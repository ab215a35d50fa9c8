// Stand-in for NeoForge's event bus implementation, not the real one: a plain list of typed listeners.
package net.neoforged.bus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Entry(Class<?> type, Consumer<Event> listener) {
    }

    private final List<Entry> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Listener<T> listener) {
        addEntry(listenerEventType(listener), listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addEntry(eventType, listener);
    }

    @SuppressWarnings("unchecked")
    private void addEntry(Class<?> type, Consumer<?> listener) {
        listeners.add(new Entry(type, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Object receiver = statics ? null : target;
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one event");
            }
            method.setAccessible(true);
            addEntry(params[0], (Consumer<Event>) event -> invoke(method, receiver, event));
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls every listener whose event type the event is an instance of, in registration order; stops once canceled. */
    @Override
    public <T extends Event> T post(T event) {
        for (Entry entry : listeners) {
            // Once an event is canceled, this stub calls no later listener. NeoForge's bus orders
            // listeners by priority rather than by registration alone, and it still calls the
            // listeners that ask to receive canceled events.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break;
            }
            if (entry.type().isInstance(event)) {
                entry.listener().accept(event);
            }
        }
        return event;
    }

    /**
     * A serializable lambda or method reference describes itself through writeReplace; its
     * instantiated method type is "(Lsome/Event;)V", which names the event type it accepts.
     */
    static Class<?> listenerEventType(Listener<?> listener) {
        try {
            Method writeReplace = listener.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(listener);
            String descriptor = lambda.getInstantiatedMethodType();
            String name = descriptor.substring(descriptor.indexOf('L') + 1, descriptor.indexOf(';')).replace('/', '.');
            return Class.forName(name, false, listener.getClass().getClassLoader());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot tell the event type of listener " + listener
                    + "; use addListener(Class, Consumer)", e);
        }
    }
}
