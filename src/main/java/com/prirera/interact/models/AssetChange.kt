package com.prirera.interact.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import retrofit2.Call

/**
 * Sends id and uri to updateProfilePicture and returns a Boolean result; params are ignored.
 */
class AssetChange(private var id: String, private var uri: AssetModelToPassIntoRetrofit) : Requestable<Boolean>() {
    override fun getCall(api: INetworkApi, vararg params: String): Call<Boolean> {
        return api.updateProfilePicture(id, uri)
    }
}
