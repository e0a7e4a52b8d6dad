/*
 * Declares the actions and profile values that the More screen's view asks of its presenter.
 */
package com.prirera.interact.more

interface IMorePresenter {

    fun logout()

    fun isBiometricEnabled(): Boolean

    fun openFavourites()

    fun openBlog()

    fun onBiometricToggled(enable: Boolean)

    fun openAppLinks()

    fun getJobTitle(): String

    fun getAssetId(): Int

    fun getFullName(): String

    fun openMyProfile()
}
