/*
 * Stores, reads and removes string and boolean preferences by key, and boolean reads take a
 * default.
 */
package com.prirera.interact.interfaces;

public interface ISharedPreferencesService {
    void putString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);

    void remove(String key);

    void putBoolean(String key, boolean defaultValue);

    String get(String key);
}
