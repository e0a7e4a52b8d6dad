package com.prirera.interact.interfaces;

import bolts.Task;

public interface IWebRouteService {
    Task<String> resolveRoute(String route);

    /**
     * Variant of resolveRoute that adds the forcePublicMode option.
     */
    Task<String> resolveRouteWithOptions(String route, boolean forcePublicMode);
}
