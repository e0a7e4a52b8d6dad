package com.prirera.interact.personprofile.presenter

/**
 * Behaviour for Person Profiles
 */
interface IPersonProfilePresenter {

    /**
     * Follows profile
     */
    fun follow()

    /**
     * Unfollow profile
     */
    fun unfollow()

    /**
     * Call profile
     */
    fun callNumber(number: String)

    /**
     * Send email to profile
     */
    fun sendEmail()

    /**
     * Give awards to profile
     */
    fun giveAwards()

    /**
     * User clicked call button
     */
    fun onCallClicked()
}
