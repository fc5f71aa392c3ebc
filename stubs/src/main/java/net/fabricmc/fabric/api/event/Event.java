package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Fabric API's Event: listeners in registration order behind one invoker. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /** Stand-in for EventFactory.createArrayBacked: the invoker walks the live listener list. */
    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        return new Event<>(invokerFactory);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
