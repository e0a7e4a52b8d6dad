/*
 * Declares the setters the presenter calls to fill the give-awards screen, and every argument is
 * nullable.
 */
package com.prirera.interact.awards

import com.prirera.interact.mvp.MvpView

interface GiveAwardsView: MvpView {
    fun setRewards(toGive: Int?, awardTitle: String?, personName: String?, personId: Int?)
    fun setPersonInfo(name: String?, jobTitle: String?)
    fun setProfileImage(assetId: Int?)
}
