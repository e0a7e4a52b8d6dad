/*
 * Builds the Boolean-returning API call that adds one item to the user's favourites.
 */
package com.prirera.interact.models.favourites

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class AddFavourite : Requestable<Boolean>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Boolean> {
        // Only the first parameter is read, and text that is not a number throws
        // NumberFormatException.
        val id = params[0].toInt()
        return api.addFavourite(id)
    }
}
