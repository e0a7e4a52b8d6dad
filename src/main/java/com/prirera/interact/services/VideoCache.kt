/*
 * Lazily builds one process-wide ExoPlayer SimpleCache in the app's external cache folder with
 * least-recently-used eviction, and returns that same instance on every later call.
 */
package com.prirera.interact.services

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import java.io.File

class VideoCache {

    companion object {

        private var cache: SimpleCache? = null

        fun getOrCreateCache(): SimpleCache {

            when (cache) {
                null -> {
                    // 100 * 1024 * 1024 is 104857600 bytes, above which the least recently used
                    // content is evicted.
                    val cacheEvictor = LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024) // 100 MB cache limit
                    val contextService = ServiceLocator.Instance.require(IContextService::class.java)
                    cache = SimpleCache(File(contextService.context.externalCacheDir, "exoplayer-cache"), cacheEvictor)
                }
            }
            return cache!!
        }
    }
}
