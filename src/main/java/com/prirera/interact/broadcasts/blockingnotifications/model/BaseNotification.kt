/*
 * Holds the fields shared by broadcast notifications, which Gson fills from the JSON keys named in
 * the annotations. It also supplies an id and a field-by-field comparison for IComparable. The
 * Boolean fields and broadcastId have private setters, so other code can only read them while Gson
 * still writes them.
 */
package com.prirera.interact.broadcasts.blockingnotifications.model

import com.google.gson.annotations.SerializedName
import com.prirera.interact.interfaces.IComparable

abstract class BaseNotification : IComparable {
    @SerializedName("AllowDismiss")
    var allowDismiss: Boolean = false
        private set

    @SerializedName("Id")
    var broadcastId: Int = 0
        private set

    /**
     * This and the other lateinit Strings throw UninitializedPropertyAccessException if read while
     * unset, for example when the JSON had no such key.
     */
    @SerializedName("Message")
    lateinit var message: String

    @SerializedName("LinksToPage")
    var linksToPage: Boolean = false
        private set

    @SerializedName("PageUrl")
    lateinit var pageUrl: String

    @SerializedName("Title")
    lateinit var title: String

    @SerializedName("Acknowledged")
    var acknowledged: Boolean = false
        private set

    @SerializedName("RequiresAcknowledgement")
    var requiresAcknowledgement: Boolean = false
        private set

    /**
     * Derived from broadcastId, so a broadcastId of 42 gives the id "42".
     */
    override val id: String
        get() = broadcastId.toString()

    /**
     * other must be a BaseNotification, or the cast throws ClassCastException. Every field must
     * match, including the id.
     */
    override fun contentsEquals(other: IComparable): Boolean {
        other as BaseNotification
        return (message == other.message &&
                allowDismiss == other.allowDismiss &&
                id == other.id &&
                linksToPage == other.linksToPage) &&
                pageUrl == other.pageUrl &&
                title == other.title &&
                acknowledged == other.acknowledged &&
                requiresAcknowledgement == other.requiresAcknowledgement
    }
}
