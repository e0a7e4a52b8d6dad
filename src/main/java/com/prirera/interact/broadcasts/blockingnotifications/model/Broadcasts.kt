/*
 * Response of the user's broadcasts request, which Gson splits into banner and blocking lists. The
 * presenter takes the first blocking entry from these lists.
 */
package com.prirera.interact.broadcasts.blockingnotifications.model

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.exceptions.NoNetworkException
import retrofit2.Call

class Broadcasts : Requestable<Broadcasts>() {
    /**
     * Banner broadcasts to be displayed to the user
     */
    @SerializedName("BannerNotifications")
    lateinit var bannerNotifications: ArrayList<BannerNotifications>

    /**
     * Blocking broadcasts to be displayed to the user
     */
    @SerializedName("BlockingNotifications")
    lateinit var blockingNotifications: ArrayList<BlockingNotifications>

    /**
     * The params are ignored because getMyBroadcasts takes no arguments.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<Broadcasts> {
        return api.getMyBroadcasts()
    }

    /**
     * Returns true only for ApiException and NoNetworkException and false for every other
     * exception.
     */
    override fun returnExceptionOnError(e: Exception): Boolean {
        return e is ApiException || e is NoNetworkException
    }
}
