package com.norberex.ly.utils;

/**
 * EventBus message: a key from bus.EventKeys (or -300 for an expired login) and an optional
 * payload.
 */
public class Event<T> {
    private final int key;
    private final T data;

    public Event(int key) {
        this(key, null);
    }

    public Event(int key, T data) {
        this.key = key;
        this.data = data;
    }

    public int getKey() {
        return key;
    }

    public T getData() {
        return data;
    }
}
