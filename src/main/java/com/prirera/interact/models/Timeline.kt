/*
 * Models one page of a widget's timeline. Gson fills settings and result, getCall picks the
 * endpoint from how many string parameters the caller passes, and normalise sanitises each
 * returned item.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

@Suppress("MemberVisibilityCanBePrivate", "unused")
class Timeline : Requestable<Timeline>() {

    // Results
    @SerializedName("Settings")
    var settings: TimelineSettings? = null

    @SerializedName("Result")
    var result: TimelineResult? = null

    inner class TimelineSettings {
        @SerializedName("ShowAllUserActivity")
        private var showAllUserActivity: Boolean = false

        @SerializedName("ShowSuggests")
        private var showSuggests: Boolean = false

        @SerializedName("ShowEndorsements")
        private var showEndorsements: Boolean = false

        @SerializedName("ShowExpertiseSuggests")
        private var showExpertiseSuggests: Boolean = false

        @SerializedName("ShowOnlyPeopleFollowed")
        private var showOnlyPeopleFollowed: Boolean = false
    }

    /**
     * Wraps the paging info and the item list; only the items are exposed, through getItems, which
     * may return null.
     */
    inner class TimelineResult {

        @SerializedName("Info")
        private var info: TimelineInfo? = null

        @SerializedName("Items")
        private var items: List<TimelineItem>? = null

        fun getItems(): List<TimelineItem>? {
            return this.items
        }
    }

    inner class TimelineInfo {

        @SerializedName("Limit")
        private var limit: Int = 0

        @SerializedName("MaxDate")
        private var maxDate: String? = null

        @SerializedName("MinDate")
        private var minDate: String? = null

        @SerializedName("NextMaxDate")
        private var nextMaxDate: String? = null
    }

    override fun getCall(api: INetworkApi, vararg params: String): Call<Timeline> {
        // One parameter is the widget id, two add an integer limit, and three pass the third as a
        // string. Each numeric one goes through toInt, which throws NumberFormatException on
        // non-numeric text, and any other count throws Error.
        return when (params.size) {
            1 -> api.getWidgetTimeline(params[0].toInt())
            2 -> api.getWidgetTimelineWithLimit(params[0].toInt(), params[1].toInt())
            3 -> api.getWidgetTimelinePage(params[0].toInt(), params[1].toInt(), params[2])
            else -> throw Error("DEV ERROR: Invalid params")
        }
    }

    override fun normalise() {
        // A missing result or item list skips sanitising.
        this.result?.getItems()?.forEach { it.sanitise() }
    }
}
