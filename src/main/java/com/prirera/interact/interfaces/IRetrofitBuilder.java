package com.prirera.interact.interfaces;

import com.prirera.interact.api.INetworkApi;
import com.prirera.interact.models.TenantInfo;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;

public interface IRetrofitBuilder {

    INetworkApi createApi(TenantInfo tenantInfo, boolean appendHeader);

    INetworkApi createApiForUrl(String url, String tenantGuid);

    /**
     * May return null, so callers must check before using the URL.
     */
    @Nullable
    String getLastTenantUrl();

    OkHttpClient getHttpClient();

    String getBaseUrl();

    boolean isNetworkAvailable();
}
