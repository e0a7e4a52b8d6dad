package com.prirera.interact.services

import android.content.pm.PackageManager
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.INumericShortCodeService
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.models.ShortCodeLookup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Resolves a numeric short code typed on the tenant screen to a tenant domain. No tenant is known
 * yet, so the code is asked of the lookup host named by the manifest meta-data "shortCodeDomain".
 * Every failure (no host, unknown code, no network) completes the task with a lookup whose found
 * is false.
 */
class NumericShortCodeService : INumericShortCodeService {

    override fun isValidShortCode(shortCode: String): Boolean {
        return shortCode.isNotEmpty() && shortCode.all { it in '0'..'9' }
    }

    override fun lookupShortCode(shortCode: String): Task<ShortCodeLookup?> {
        val source = TaskCompletionSource<ShortCodeLookup?>()
        val lookupHost = readLookupHost()
        if (lookupHost == null) {
            source.setResult(ShortCodeLookup())
            return source.task
        }

        try {
            ServiceLocator.Instance.require(IRetrofitBuilder::class.java)
                .createApiForUrl(lookupHost, "")
                .lookupShortCode(shortCode)
                .enqueue(object : Callback<ShortCodeLookup?> {
                    override fun onResponse(call: Call<ShortCodeLookup?>, response: Response<ShortCodeLookup?>) {
                        val lookup = response.body()
                        source.setResult(if (response.isSuccessful && lookup != null) lookup else ShortCodeLookup())
                    }

                    override fun onFailure(call: Call<ShortCodeLookup?>, t: Throwable) {
                        source.setResult(ShortCodeLookup())
                    }
                })
        } catch (e: IllegalArgumentException) {
            // A host Retrofit cannot build a URL from.
            source.setResult(ShortCodeLookup())
        }
        return source.task
    }

    private fun readLookupHost(): String? {
        val context = ServiceLocator.Instance.require(IContextService::class.java).context
        return try {
            val applicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            (applicationInfo.metaData?.get(METADATA_KEY_LOOKUP_HOST) as String?)?.takeIf { it.isNotEmpty() }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    companion object {
        private const val METADATA_KEY_LOOKUP_HOST = "shortCodeDomain"
    }
}
