/*
 * Stores, reads and removes token strings by key, and a read may return null.
 */
package com.prirera.interact.interfaces;

import javax.annotation.Nullable;

public interface ISecureTokenService {

    void removeToken(String key);

    void storeToken(String key, String token);

    @Nullable
    String get(String key);
}
