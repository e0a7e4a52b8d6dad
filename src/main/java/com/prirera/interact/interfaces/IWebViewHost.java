package com.prirera.interact.interfaces;

import androidx.annotation.NonNull;

public interface IWebViewHost {

    void loadUrl(@NonNull String url);

    /**
     * Takes content together with its url, and neither may be null.
     */
    void loadContent(@NonNull String htmlOrJson, @NonNull String url);

    void reload();

}
