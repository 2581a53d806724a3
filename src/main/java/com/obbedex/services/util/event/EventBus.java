package com.obbedex.services.util.event;

import com.obbedex.services.external.hex.SdkLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A small in-process bus. post hands the event, on the posting thread, to every public
 * one-argument method named onEvent of a registered object whose parameter type accepts it.
 */
public class EventBus {
    public static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();

    public synchronized void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        Object[] targets;
        synchronized (this) {
            targets = subscribers.toArray();
        }
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                if (!"onEvent".equals(method.getName()) || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    method.invoke(target, event);
                } catch (Exception e) {
                    SdkLog.logException(e);
                }
            }
        }
    }
}
