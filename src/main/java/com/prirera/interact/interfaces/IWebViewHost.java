package com.prirera.interact.interfaces;

import androidx.annotation.NonNull;

public interface IWebViewHost {

    void onPageShown(@NonNull String url);

    /**
     * Takes the page title together with its url, and neither may be null.
     */
    void onPageShown(@NonNull String title, @NonNull String url);

    void onLinkHandedOff();

}
