/*
 * Decides which tenant host the app talks to and loads that tenant's information. The host comes
 * from manifest metadata or the default service's domain when configured, else from the secure
 * token store, else from the URL provider via fetchTenantUrl. Tenant info is cached in memory and
 * as JSON in preferences, and is requested through TenantInfo().get() only when both caches are
 * empty. On success the info is persisted along with the host, and refreshTenant clears both
 * caches.
 */
package com.prirera.interact.services

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.exceptions.BadTenantException
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.ContinueWithSuccess
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.UrlHelper
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDefaultService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITenantUrlProvider
import com.prirera.interact.models.TenantInfo

class TenantInformationService: ITenantInformationService {
    private val secureTokens: ISecureTokenService =
        ServiceLocator.Instance.require(ISecureTokenService::class.java)
    private val preferences: ISharedPreferencesService =
        ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
    private val urlProvider: ITenantUrlProvider =
        ServiceLocator.Instance.require(ITenantUrlProvider::class.java)

    /**
     * Set only in init when no host is found; cleared by the provider callback in fetchTenantUrl.
     */
    private var urlMissing = false
    private var tenantUrl: String?
    private var tenantInfo: TenantInfo?
    private var path: String? = null
    @JvmField
    var tenantInfoSource: TaskCompletionSource<TenantInfo>? = null

    /**
     * Must stay below the locator lookups above, because it reads secureTokens and preferences and
     * Kotlin initializes fields in textual order.
     */
    init {
        // A configured URL wins over the stored one. readTenantUrl runs twice here, once inside
        // isTenantConfigured.
        this.tenantUrl = if (isTenantConfigured()) readTenantUrl() else storedUrl
        this.tenantInfo = getTenantInfo()

        if (this.tenantUrl == null && !isTenantConfigured()) {
            this.urlMissing = true
        }
    }

    /**
     * Returns null only when no IContextService is registered. An empty metadata string or a
     * missing package falls back to the default service's domain, and the metadata value must be a
     * string for the cast.
     */
    private fun readTenantUrl(): String? {
        val contextService: IContextService? = ServiceLocator.Instance.getService(IContextService::class.java)
        if (contextService == null) {
            return null
        }
        val context = contextService.context

        var tenantUrl: String? = null
        try {
            val applicationInfo: ApplicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            tenantUrl = applicationInfo.metaData?.get(METADATA_KEY_TENANT_URL) as String?
            if (tenantUrl == null || tenantUrl.isEmpty()) {
                tenantUrl = null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Get default's tenant url
        return tenantUrl ?: ServiceLocator.Instance
                .require(IDefaultService::class.java)
                .getDomain()
    }

    private val storedUrl: String?
        get() = secureTokens[TENANT_URL]


    /**
     * Fails with BadTenantException both when the request faults, dropping its original error, and
     * when the info lacks an apiDomain; cancellation passes through.
     */
    private fun requestTenantInfo(): Task<TenantInfo> {
        val tcs = TaskCompletionSource<TenantInfo>()
        TenantInfo().get().continueWith(Continuation { task ->
            if (task.isFaulted) {
                tcs.setError(BadTenantException())
            } else if (task.isCancelled) {
                tcs.setCancelled()
            } else {
                val tenantInfo = task.result

                // A valid tenant has an api domain
                if (isValidTenant(tenantInfo)) {
                    tcs.setResult(tenantInfo)
                } else {
                    tcs.setError(BadTenantException())
                }
            }
        })

        return tcs.task
    }

    private fun isValidTenant(info: TenantInfo?) = info?.apiDomain != null

    override fun getTenantUrl(): String? = tenantUrl

    /**
     * The tenant's web address with scheme and trailing slash, e.g. "https://host/".
     */
    override fun getCurrentWebDomain(): String = "https://$tenantUrl/"

    /**
     * Reads preferences only while nothing is cached, so every call rereads them until some info
     * has been stored.
     */
    override fun getTenantInfo(): TenantInfo? {
        // Load stored tenant info
        if (this.tenantInfo == null) {
            val info = preferences[TENANT_INFO]
            if (!StringHelper.isBlank(info)) {
                this.tenantInfo = AssetsHelper.fromJson(info!!, TenantInfo::class.java)
            }
        }

        return this.tenantInfo
    }

    override fun isTenantUrlMissing(): Boolean {
        return this.urlMissing
    }

    /**
     * Cached info returns at once, and a fetch still running returns its task, so concurrent
     * callers share one request. The continuation completes whatever source the field holds when
     * the request finishes, using try-setters because cancelTenantFetch may already have cancelled
     * it.
     */
    override fun fetchTenantInfo(): Task<TenantInfo> {
        if (tenantInfo != null) {
            return Task.forResult(tenantInfo)
        }

        // Validate if the tenant information needs to be fetched
        if (tenantInfoSource != null && !tenantInfoSource!!.task.isCompleted) {
            return tenantInfoSource!!.task
        }

        this.tenantInfoSource = TaskCompletionSource()

        requestTenantInfo().continueWith(Continuation{ task ->
            when {
                task.isFaulted -> {
                    this.tenantInfoSource!!.trySetError(task.error)
                }
                // Starts a fresh request, since tenantInfo is still null and this source is now
                // complete; no caller receives the new task.
                task.isCancelled -> {
                    this.tenantInfoSource!!.trySetCancelled()
                    fetchTenantInfo()
                }
                else -> {
                    // The result is cached and persisted even if the source was cancelled
                    // meanwhile. tenantUrl must already be set, by init or by the provider
                    // callback, or the !! below throws.
                    this.tenantInfo = task.result

                    // Store tenant info
                    this.preferences.putString(TENANT_INFO, AssetsHelper.toJson(this.tenantInfo))
                    this.secureTokens.storeToken(TENANT_URL, this.tenantUrl!!)

                    // Dismiss any tenant url provider
                    this.urlProvider.dismiss()

                    // here is when we finish the source
                    this.tenantInfoSource!!.trySetResult(this.tenantInfo)
                }
            }
        })

        return tenantInfoSource!!.task
    }

    /**
     * path is set only by the provider branch of fetchTenantUrl, so this stays false otherwise;
     * the comparison ignores case.
     */
    override fun isLocalLoginPath(): Boolean {
        return this.path != null && this.path.equals(LOCAL_LOGIN_PATH, ignoreCase = true)
    }

    override fun getTenantBaseUrl(): String {
        return String.format("https://%1\$s/", this.tenantUrl)
    }

    /**
     * Unlike init, a stored host wins over a configured one here, and only the provider branch
     * updates tenantUrl. When no host is stored, the local username and password tokens are
     * removed first.
     */
    override fun fetchTenantUrl(): Task<String> {
        // Return cached url if any
        val storedUrl = this.storedUrl
        if (storedUrl != null) {
            return Task.forResult(storedUrl)
        }

        // Remove any stored username and password
        this.secureTokens.removeToken(USERNAME)
        this.secureTokens.removeToken(PASSWORD)

        // Try to retrieve tenant url
        if (isTenantConfigured()) {
            // Read the configured tenant url
            val tenantHost: String? = readTenantUrl()

            // Return the tenant Url
            return Task.forResult(tenantHost)
        } else {
            // Ask the url provider for a tenant url
            val fetchTenantUrlTask = TaskCompletionSource<String>()
            urlProvider.loadTenantUrl().continueWith(ContinueWithSuccess<String, String>(fetchTenantUrlTask, object: ContinueWithSuccess.IContinueCallback<String, String> {
                override fun convert(url: String?): String? {
                    // Only the host becomes tenantUrl; the path is kept separately for
                    // isLocalLoginPath.
                    tenantUrl = UrlHelper.extractHost(url)
                    path = UrlHelper.extractPath(url)
                    urlMissing = false

                    return tenantUrl
                }
            }))

            return fetchTenantUrlTask.task
        }
    }

    /**
     * True when the metadata or the default domain is non-blank, because readTenantUrl falls back
     * to the latter; package metadata is reread on each call.
     */
    override fun isTenantConfigured(): Boolean {
        return !StringHelper.isBlank(readTenantUrl())
    }

    /**
     * Forces the next fetchTenantInfo to request again. A configured host is kept, since it would
     * be read back unchanged, while path and urlMissing stay as they are.
     */
    override fun refreshTenant() {
        this.secureTokens.removeToken(TENANT_URL)
        this.preferences.remove(TENANT_INFO)

        this.tenantInfo = null

        if (!this.isTenantConfigured()) {
            this.tenantUrl = null
        }
    }

    override fun cancelTenantFetch() {
        this.urlProvider.dismiss()

        // Checked first because Bolts setCancelled throws on a source that has already completed.
        if (isTaskPending(this.tenantInfoSource)) {
            this.tenantInfoSource!!.setCancelled()
        }
    }

    override fun hasManagedDomain(): Boolean {
        return !StringHelper.isBlank(ServiceLocator.Instance
                .require(IDefaultService::class.java)
                .getDomain())
    }

    companion object {
        /**
         * Keys for the local login credentials in the secure token store; fetchTenantUrl clears
         * them when no host is stored.
         */
        const val USERNAME = "localUsername"
        const val PASSWORD = "localPassword"
        private const val TENANT_INFO = "tenantInfo"
        /**
         * Same string as METADATA_KEY_TENANT_URL but used in the secure token store, while the
         * other names a manifest metadata entry.
         */
        private const val TENANT_URL = "tenantUrl"
        private const val METADATA_KEY_TENANT_URL = "tenantUrl"
        private const val LOCAL_LOGIN_PATH = "/local-login"
    }
}
