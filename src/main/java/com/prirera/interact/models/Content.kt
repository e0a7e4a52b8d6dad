/*
 * Requests widget content, either the whole widget or a single page, and parses the result items,
 * paging info and display settings. The param count picks the endpoint and records which kind of
 * request was made. That record later decides whether a server error is returned as an exception.
 * normalise cleans the text of each parsed item.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.helpers.TaskHelper

import retrofit2.Call

class Content:Requestable<Content>() {
    @SerializedName("Result")
    var result: ContentResult? = null

    @SerializedName("Settings")
    var settings: ContentSettings? = null

    /**
     * Written by getCall and read by returnExceptionOnError, so getCall must run first for the
     * flag to mean anything.
     */
    private var requestingWidget = false

    override fun getCall(api: INetworkApi, vararg params: String): Call<Content> {
        return when (params.size) {
            1 -> {
                requestingWidget = true
                // params[0] must be a numeric string, because toInt throws NumberFormatException
                // otherwise.
                api.getWidgetContent(params[0].toInt())
            }
            3 -> {
                requestingWidget = false
                api.getWidgetContentPage(params[0].toInt(), params[1].toInt(), params[2].toInt())
            }
            else -> {
                // Any param count other than 1 or 3 is thrown as an Error rather than as an
                // Exception.
                throw Error("DEV ERROR: Invalid params")
            }
        }
    }

    override fun normalise() {
        result?.items?.forEach {
            it.normaliseText()
        }
    }

    /**
     * Returns true only for a server-error ApiException on a single-widget request. A paged
     * request, a client error or any other exception gives false.
     */
    override fun returnExceptionOnError(e: Exception): Boolean {
        return if (e is ApiException) {
            if (TaskHelper.isServerErrorCode(e.statusCode)) {
                requestingWidget
            }
            else {
                false
            }
        } else {
            false
        }
    }

    inner class ContentSettings {
        @SerializedName("KeyPages")
        private var keyPages: Boolean = false
        @SerializedName("RandomiseContent")
        private var randomiseContent: Boolean = false
        @SerializedName("ShowSummary")
        private var showSummary: Boolean = false
        @SerializedName("SiteViewItemLimit")
        var siteViewItemLimit: Int = 0
            private set
    }

    inner class ContentResult {
        @SerializedName("Info")
        var info: ContentInfo? = null
            private set

        @SerializedName("Items")
        var items: List<ContentItem>? = null
            private set
    }

    inner class ContentInfo {
        @SerializedName("Limit")
        private var limit: Int = 0

        @SerializedName("Offset")
        var offset: Int = 0
            private set

        @SerializedName("TotalRecords")
        var totalRecords: Int = 0
            private set
    }
}
