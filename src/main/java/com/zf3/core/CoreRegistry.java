/*
 * Eagerly creates one process-wide EventBus; every caller of getInstance shares that bus and its
 * subscribers.
 */
package com.zf3.core;

import org.greenrobot.eventbus.EventBus;

public class CoreRegistry {
    private static final CoreRegistry instance = new CoreRegistry();

    private final EventBus eventBus = new EventBus();

    public static CoreRegistry getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
