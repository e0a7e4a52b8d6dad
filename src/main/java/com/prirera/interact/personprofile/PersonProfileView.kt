/*
 * Callbacks a profile presenter uses to drive the screen: field values, the call, follow, award
 * and email controls, and the profile image.
 */
package com.prirera.interact.personprofile

import com.prirera.interact.mvp.MvpView
import com.prirera.interact.personprofile.viewimpls.ProfileField

interface PersonProfileView : MvpView {
    fun showProfileField(profileField: ProfileField, fieldValue: String?)
    fun showCallOptions(workNumber: String?, mobileNumber: String?)
    fun showPlaceholderImage()
    fun showFollowing()
    fun showFollowButton()
    fun showGiveAwardsButton()
    fun showEmailButton()
    fun setCallVisible(visible: Boolean)
    /**
     * Receives the numeric asset id rather than an image URL.
     */
    fun setProfileImage(assetId: Int)
}
