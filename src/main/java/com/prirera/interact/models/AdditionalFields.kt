/*
 * Gson-mapped field definition with a key, a name and a numeric type id; its request fetches the
 * whole list of definitions.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import retrofit2.Call

class AdditionalFields : Requestable <List<AdditionalFields>>() {

    @SerializedName("Key")
    var key: String? = null

    @SerializedName("Name")
    var name: String? = null

    @SerializedName("TypeId")
    var typeId: Int = 0

    /**
     * The call returns a list rather than a single item, and any params are ignored.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<List<AdditionalFields>> {
        return api.getAdditionalFields()
    }
}
