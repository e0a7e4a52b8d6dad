/*
 * Builds the call that removes a like from one timeline post; the API answers with a TimelineItem.
 */
package com.prirera.interact.models.timeline

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.models.TimelineItem
import retrofit2.Call

class UnlikeTimeline : Requestable<TimelineItem>() {
    override fun getCall(api: INetworkApi, vararg params: String): Call<TimelineItem> {
        // The first parameter must parse as an Int post id, or NumberFormatException is thrown.
        val postId = params[0].toInt()
        return api.unlikeTimelineItem(postId)
    }
}
