/*
 * MVP provider that loads the tenant URL as a task and saves a given one.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.login.IBaseMvpProvider;

public interface ITenantUrlProvider extends IBaseMvpProvider {

    Task<String> loadTenantUrl();

    void saveTenantUrl(String tenantUrl);
}
