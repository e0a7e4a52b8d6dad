/*
 * Lifecycle observer that registers itself on the shared Otto bus when its owner resumes and
 * unregisters when it pauses. Subclasses therefore get bus events only while the owner is resumed.
 * The Bus is looked up once, when the object is built.
 */
package com.prirera.interact.lifecycleobservers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.prirera.interact.ServiceLocator;
import com.squareup.otto.Bus;

public abstract class BusObserver implements LifecycleObserver {

    private final Bus bus = ServiceLocator.Instance.require(Bus.class);

    protected BusObserver() {
        // Only create from subclass
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void connectListener() {
        bus.register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void disconnectListener() {
        bus.unregister(this);
    }
}
