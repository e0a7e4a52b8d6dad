package com.prirera.interact.interfaces;

import bolts.Task;

public interface IWebRouteService {
    Task<String> resolveRoute(String route);

    /**
     * Variant of resolveRoute that adds the forceBase option (prefix even an absolute url with the tenant base).
     */
    Task<String> resolveRouteWithOptions(String route, boolean forceBase);
}
