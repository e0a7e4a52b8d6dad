/*
 * Base for services that need the application context: it fetches the context from the context
 * service on first use and caches it for later calls.
 */
package com.prirera.interact.services;

import android.content.Context;

import com.prirera.interact.ServiceLocator;
import com.prirera.interact.interfaces.IContextService;

public abstract class BaseAppContextService {
    private Context context = null;

    public BaseAppContextService() {}

    Context getAppContext() {
        if (context == null) {
            context = ServiceLocator.Instance.require(IContextService.class).getContext();
        }
        return context;
    }
}
