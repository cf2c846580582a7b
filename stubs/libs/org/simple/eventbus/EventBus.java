// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves; written for this
// project from its callers: post calls, on the main thread, each registered object's @Subscriber
// methods whose one parameter takes the event.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus defaultBus = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultBus;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriberMethods(subscriber.getClass(), event.getClass())) {
                try {
                    method.setAccessible(true);
                    method.invoke(subscriber, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static List<Method> subscriberMethods(Class<?> type, Class<?> eventType) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
