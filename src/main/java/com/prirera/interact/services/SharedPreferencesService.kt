/*
 * Stores strings and booleans in one private preferences file, reopening it by its fixed name on
 * every call. Writes use commit, which saves synchronously and blocks the calling thread, so the
 * lint warning about apply is suppressed; commit's boolean result is discarded.
 */
package com.prirera.interact.services

import android.annotation.SuppressLint
import android.content.Context
import com.prirera.interact.interfaces.ISharedPreferencesService

class SharedPreferencesService : BaseAppContextService(), ISharedPreferencesService {

    @SuppressLint("ApplySharedPref")
    override fun putString(key: String, value: String) {
        appContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit()
    }

    @SuppressLint("ApplySharedPref")
    override fun remove(key: String) {
        appContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .commit()
    }

    /**
     * Returns null when the key is absent. A key holding a non-string value makes the platform
     * getString throw ClassCastException.
     */
    override fun get(key: String): String? {
        return appContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(key, null)
    }

    @SuppressLint("ApplySharedPref")
    override fun getBoolean(key: String, default: Boolean): Boolean {
        return appContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(key, default)
    }

    @SuppressLint("ApplySharedPref")
    override fun putBoolean(key: String, value: Boolean) {
        appContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .commit()
    }

    companion object {
        /**
         * This names the preferences file, not a key inside it; changing it orphans every value
         * already written.
         */
        private const val PREFERENCES_KEY = "com.prirera.interact.SharedPreferencesService"
    }

}
