/*
 * Registers and unregisters push, and registers a given token string.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

public interface IPushService {
    void registerPush();

    void registerToken(String token);

    Task<Boolean> unregisterPush();
}
