/*
 * Carries the settings switches for the mobile app, fetched by getMobileSettings with params
 * ignored. The class is open, so it can be subclassed.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

open class MobileSettings : Requestable<MobileSettings>() {

    @SerializedName("BiometricIdEnabled")
    var biometricIdEnabled: Boolean = false
    @SerializedName("CanEditProfilePicture")
    var canEditProfilePicture: Boolean = false
    @SerializedName("CanViewProfilePicture")
    var canViewProfilePicture: Boolean = false
    @SerializedName("HomePageId")
    var homePageId: Int = 0
    @SerializedName("ShowTimelineTab")
    var showTimelineTab: Boolean = false
    /**
     * Starts at -1 rather than the 0 used by homePageId, so a response missing this key leaves -1
     * in place.
     */
    @SerializedName("TimelineTabHomepageId")
    var timelineTabHomepageId: Int = -1
    @SerializedName("ShowFollowUnfollow")
    var showFollowUnfollow: Boolean = true
    /**
     * The JSON key IsEmailTrigger lands in quickEmailEnabled, which defaults to true, as
     * showFollowUnfollow does.
     */
    @SerializedName("IsEmailTrigger")
    var quickEmailEnabled: Boolean = true

    override fun getCall(api: INetworkApi, vararg params: String): Call<MobileSettings> {
        return api.getMobileSettings()
    }
}
