package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.models.TenantInfo;

/**
 * Synchronous getters read held tenant state, and the fetch methods load it asynchronously as
 * tasks.
 */
public interface ITenantInformationService {

    boolean hasManagedDomain();

    void cancelTenantFetch();

    Task<String> fetchTenantUrl();

    /**
     * True when a tenant URL is configured for the app (manifest meta-data or managed domain).
     */
    boolean isTenantConfigured();

    void refreshTenant();

    String getTenantUrl();

    String getCurrentWebDomain();

    TenantInfo getTenantInfo();

    boolean isTenantUrlMissing();

    Task<TenantInfo> fetchTenantInfo();

    boolean isLocalLoginPath();

    String getTenantBaseUrl();
}
