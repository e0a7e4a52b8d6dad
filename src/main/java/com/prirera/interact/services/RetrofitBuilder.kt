/*
 * Builds Retrofit INetworkApi instances on OkHttp clients that add user-agent, tenant and, if
 * needed, bearer headers to each request. createApi reuses its last API while the domain, tenant
 * guid and authenticated flag are unchanged. Otherwise it rebuilds, and an authenticated client is
 * also handed to the image cache and kept for getHttpClient. createApiForUrl builds an
 * unauthenticated API for an explicit tenant URL, with shorter timeouts, and does not memoize it.
 * A logout only drops the kept client.
 */
package com.prirera.interact.services

import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IImageCache
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.models.TenantInfo
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitBuilder : IRetrofitBuilder {

    /**
     * Set only by createApiForUrl.
     */
    private var lastTenantUrl: String? = null
    private var baseUrl: String? = null
    private var tenantGuid: String? = null
    private var networkApi: INetworkApi? = null
    private var authenticated: Boolean = false
    private val imageCache: IImageCache = ServiceLocator.Instance.require(IImageCache::class.java)
    /**
     * Holds the last authenticated client; unauthenticated builds leave it unchanged, and onLogOut
     * sets it to null.
     */
    private var cachedClient: OkHttpClient? = null

    init {
        ServiceLocator.Instance.require(Bus::class.java).registerOnUi(this)
    }

    private fun apiBaseUrl(): String {
        // Retrofit requires a base URL that ends in a slash, hence the trailing "/".
        return "https://" + baseUrl + "/"
    }

    override fun getLastTenantUrl(): String? {
        return lastTenantUrl
    }

    override fun getHttpClient(): OkHttpClient? {
        return cachedClient
    }

    override fun isNetworkAvailable(): Boolean {
        return DeviceHelper.isNetworkAvailable()
    }

    override fun getBaseUrl(): String? {
        return baseUrl
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent) {
        cachedClient = null
    }

    override fun createApi(info: TenantInfo, authenticated: Boolean): INetworkApi? {

        // The authenticated flag is part of the key, so switching between logged-in and anonymous
        // use always rebuilds the client.
        if (baseUrl == info.apiDomain && tenantGuid == info.tenantGuid && this.authenticated == authenticated) {
            return networkApi
        }

        this.baseUrl = info.apiDomain
        this.tenantGuid = info.tenantGuid
        this.authenticated = authenticated

        // Interceptors run in the order added, so AuthFailedInterceptor sees the request after the
        // tenant and auth headers are added.
        val client = OkHttpClient().newBuilder()
                .addInterceptor(TenantGuidInterceptor(info.tenantGuid, this.authenticated))
                .addInterceptor(AuthFailedInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

        val retrofit = Retrofit.Builder()
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).client(client).build()

        this.networkApi = retrofit.create(INetworkApi::class.java)

        if (this.authenticated) { //Hold on to the client connection is it is authenticated!
            // The image cache gets the same client, so image requests carry the same headers and
            // interceptors.
            imageCache.setHttpClient(client)
            this.cachedClient = client
        }

        return this.networkApi
    }

    override fun createApiForUrl(tenantUrl: String, tenantGuid: String): INetworkApi {

        this.lastTenantUrl = tenantUrl

        val client = OkHttpClient().newBuilder()
                .addInterceptor(TenantGuidInterceptor(tenantGuid, false))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

        val retrofit = Retrofit.Builder()
                .baseUrl("https://" + tenantUrl + "/")
                .addConverterFactory(GsonConverterFactory.create()).client(client).build()

        return retrofit.create(INetworkApi::class.java)
    }

    class TenantGuidInterceptor(private val guid: String, private val requiresAuth: Boolean) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {

            val builder = chain.request().newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", DeviceHelper.getUserAgent())
                    .addHeader("X-Tenant", guid) //Always Override all these headers during any network call

            // The service is looked up on each request, so the token is read at send time, not
            // when the client was built.
            val auth = ServiceLocator.Instance.require(IAuthenticationService::class.java)

            //Add the Authorization header
            if (requiresAuth && auth.isLoggedIn) {
                builder.addHeader("Authorization", "Bearer " + auth.getAccessToken())
            }

            //Build the response
            val response: Response

            val request = builder.build()

            val start = Date()
            response = chain.proceed(request)
            val end = Date()

            return response
        }
    }

    class AuthFailedInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            if (response.code == 401) {
                // The 401 response is still returned unchanged to the caller; only the stored
                // token is cleared.
                ServiceLocator.Instance.require(IAuthenticationService::class.java).clearAuthToken()
            }
            return response
        }

    }
}
