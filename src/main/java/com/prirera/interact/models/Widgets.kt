package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class Widgets : Requestable<Widgets>() {
    @SerializedName("Widgets")
    lateinit var widgets: List<Widget>

    override fun getCall(api: INetworkApi, vararg params: String): Call<Widgets> {
        // params[0] must hold a decimal homepage id. An empty params throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
        val homepageId = Integer.valueOf(params[0])
        return api.getHomepageLayout(homepageId)
    }

    override fun normalise() {
        super.normalise()

        // Gson leaves widgets unset when the response has no "Widgets" key. An empty list keeps
        // later reads from throwing.
        if (!::widgets.isInitialized) {
            widgets = ArrayList()
        }
    }
}
