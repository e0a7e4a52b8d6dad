/*
 * Describes one SAML sign-in provider parsed by Gson. Members marked JvmField appear to Java as
 * plain public fields.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

open class SamlInfo {
    @JvmField
    @SerializedName("DisplayName")
    var displayName: String? = ""
    /**
     * Reading id before Gson sets it throws UninitializedPropertyAccessException.
     */
    @SerializedName("Id")
    lateinit var id: String
    @JvmField
    @SerializedName("IsDefaultProvider")
    var isDefaultProvider: Boolean = false

    @SerializedName("AllowSingleLogout")
    private var allowSingleLogout: Boolean = false

    @JvmField
    @SerializedName("ShowOnLoginPage")
    var showOnLoginPage: Boolean = false

    /**
     * The private setter leaves assignment to this class and to Gson's reflection.
     */
    @SerializedName("Urn")
    var urn: String? = null
        private set

}
