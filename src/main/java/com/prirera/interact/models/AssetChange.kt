package com.prirera.interact.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import retrofit2.Call

/**
 * Sends personId and assetData to updateProfilePicture and returns a Boolean result; params are
 * ignored.
 */
class AssetChange(private var personId: String, private var assetData: AssetModelToPassIntoRetrofit) : Requestable<Boolean>() {
    override fun getCall(api: INetworkApi, vararg params: String): Call<Boolean> {
        return api.updateProfilePicture(personId, assetData)
    }
}
