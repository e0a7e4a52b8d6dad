package com.prirera.interact.interfaces;

import bolts.Task;

public interface IPushService {
    void registerPush();

    void subscribeToTopic(String topic);

    /**
     * Unregistration is asynchronous and yields a Boolean, unlike registerPush.
     */
    Task<Boolean> unregisterPush();
}
