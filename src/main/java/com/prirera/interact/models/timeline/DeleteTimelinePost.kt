/*
 * Builds the Boolean-returning call that deletes one timeline post.
 */
package com.prirera.interact.models.timeline

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class DeleteTimelinePost : Requestable<Boolean>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Boolean> {
        // Only the first parameter is read, and text that is not a number throws
        // NumberFormatException.
        val postId = params[0].toInt()
        return api.deleteTimelinePost(postId)
    }
}
