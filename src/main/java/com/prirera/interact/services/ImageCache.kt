/*
 * Manages Glide's image-loading setup by swapping the OkHttp client Glide uses for GlideUrl
 * requests and by clearing Glide's memory and disk caches. On a LogoutEvent from the bus, it
 * restores a default client and empties both caches.
 */
package com.prirera.interact.services

import android.content.Context
import android.os.AsyncTask
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IImageCache
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import okhttp3.OkHttpClient
import java.io.InputStream

class ImageCache : IImageCache {
    private val appContext: Context = ServiceLocator.Instance.require(IContextService::class.java).context

    init {
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.registerOnUi(this)
    }

    // Registers an OkHttp-backed loader for GlideUrl requests with Glide.
    override fun setHttpClient(client: OkHttpClient?) {
        // Null installs a factory with its own default client, which replaces any client set
        // earlier.
        if(client == null)
        {
            Glide.get(appContext).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
        }else {
            Glide.get(appContext).registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
        }
    }

    /**
     * Flushes the disk cache on a background thread.
     */
    class DiskCacheFlushTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void): Void? {
            // Glide's clearDiskCache must run off the main thread. The nested class reads the
            // context from the ServiceLocator because it cannot reach appContext.
            Glide.get(ServiceLocator.Instance.require(IContextService::class.java).context).clearDiskCache()
            return null
        }
    }

    /**
     * Flush disk cache on a background thread.
     */
    private fun flushDiskCache() {
        DiskCacheFlushTask().execute()
    }

    /**
     * Clear memory cache.
     */
    private fun clearMemoryCache() {
        // Glide's clearMemory must be called on the main thread.
        Glide.get(appContext).clearMemory()
    }

    /**
     * Clear both memory and disk caches.
     */
    fun clearCache() {
        clearMemoryCache()
        flushDiskCache()
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent) {
        // Resetting the client first means image requests made after logout do not use the
        // signed-out session's client.
        setHttpClient(null)
        clearCache()
    }
}
