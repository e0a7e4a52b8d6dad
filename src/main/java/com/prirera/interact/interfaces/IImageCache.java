/*
 * Hands the image cache an OkHttp client through a single setter.
 */
package com.prirera.interact.interfaces;

import okhttp3.OkHttpClient;

public interface IImageCache {
    void setHttpClient(OkHttpClient httpClient);
}
