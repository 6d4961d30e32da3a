package com.pelmemex.shopalerts.events;

import java.util.ArrayList;

/**
 * App-wide event bus: post hands an event, on the calling thread, to every registered subscriber.
 */
public class EventDispatcher {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static EventDispatcher instance;

    private final ArrayList<Subscriber> subscribers = new ArrayList<>();

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void register(Subscriber subscriber) {
        // A subscriber registered twice gets each event twice, and unregister removes only one
        // registration.
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        // Subscribers must not register or unregister inside onEvent, because changing the list
        // during this loop throws ConcurrentModificationException.
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
