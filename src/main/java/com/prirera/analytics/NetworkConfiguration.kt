/*
 * Holds endpoint settings; valid only when url, guid and token are all non-blank.
 */
package com.prirera.analytics

data class NetworkConfiguration(
    val url: String,
    val guid: String,
    val accessToken: String
) {
    fun isValid(): Boolean {
        return url.isNotBlank() &&
                guid.isNotBlank() &&
                accessToken.isNotBlank()
    }
}
