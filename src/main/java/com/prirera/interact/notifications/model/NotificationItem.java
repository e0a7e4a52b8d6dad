/*
 * Models one notification as Gson reads it from JSON and also builds its own notifications
 * request. getCall turns two integer string parameters into the API call. normalise formats the
 * text fields and derives the enum type and a Date from the raw strings. The type and date fields
 * carry no serialized name and are set only by normalise, so read them only after it has run.
 */
package com.prirera.interact.notifications.model;

import com.google.gson.annotations.SerializedName;
import com.prirera.interact.api.INetworkApi;
import com.prirera.interact.api.Requestable;
import com.prirera.interact.helpers.StringHelper;
import com.prirera.interact.notifications.NotificationType;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class NotificationItem extends Requestable<List<NotificationItem>> {
    @SerializedName("Id")
    public String id;
    @SerializedName("Type")
    public String typeString;
    @SerializedName("Text")
    public String text;
    @SerializedName("WebLink")
    public String webLink;
    @SerializedName("AvatarId")
    public int avatarId;
    @SerializedName("InitiatorId")
    public int initiatorId;
    @SerializedName("SubType")
    public String subType;
    @SerializedName("GeneratedDate")
    public String generatedDate;
    @SerializedName("Title")
    public String title;
    @SerializedName("Summary")
    public String summary;
    @SerializedName("IsRead")
    public boolean isRead;
    @SerializedName("IsMandatory")
    public boolean isMandatory;
    public NotificationType type;
    @SerializedName("InitiatorName")
    public String initiatorName;
    public Date date;

    /**
     * Compares the server fields one by one, using StringHelper.isSameText for strings. The
     * derived type and date are left out. Both arguments must be non-null, since their fields are
     * read directly.
     */
    public static boolean equals(NotificationItem a, NotificationItem b) {
        return StringHelper.isSameText(a.id, b.id) &&
                StringHelper.isSameText(a.typeString, b.typeString) &&
                StringHelper.isSameText(a.text, b.text) &&
                StringHelper.isSameText(a.webLink, b.webLink) &&
                a.avatarId == b.avatarId &&
                a.initiatorId == b.initiatorId &&
                StringHelper.isSameText(a.subType, b.subType) &&
                StringHelper.isSameText(a.generatedDate, b.generatedDate) &&
                StringHelper.isSameText(a.title, b.title) &&
                StringHelper.isSameText(a.summary, b.summary) &&
                a.isRead == b.isRead &&
                a.isMandatory == b.isMandatory;
    }

    @Override
    protected Call<List<NotificationItem>> getCall(INetworkApi api, String... params) {
        // Exactly two params are needed, and each must parse as an integer or Integer.valueOf
        // throws NumberFormatException. For example, {"0","20"} becomes getNotifications(0, 20,
        // false).
        if (params.length != 2)
            throw new Error("DEV ERROR: Invalid params");
        return api.getNotifications(Integer.valueOf(params[0]), Integer.valueOf(params[1]), false);
    }

    @Override
    public void normalise() {
        this.text = StringHelper.formatText(this.text, true);
        this.title = StringHelper.formatText(this.title);
        this.summary = StringHelper.formatText(this.summary);

        try {
            // The type is looked up after lower-casing in the English locale, so "ABC" is matched
            // as "abc". A name with no matching constant falls back to _default. A null typeString
            // throws NullPointerException, which this catch does not handle.
            this.type = NotificationType.valueOf(this.typeString.toLowerCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            this.type = NotificationType._default;
        }

        // With no generatedDate, the date falls back to the current time. Otherwise the string is
        // parsed as a UTC date.
        this.date = this.generatedDate == null ? new Date() : StringHelper.parseUtcDate(this.generatedDate);
    }
}
