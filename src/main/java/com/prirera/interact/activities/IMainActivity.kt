package com.prirera.interact.activities

import android.content.res.Resources

/**
 * Toolbar and loading controls exposed by the hosting main activity.
 */
interface IMainActivity{

    fun setToolbarTitle(title: String?)
    fun setLoading(isLoading: Boolean)
    /**
     * invalidateOptionsMenu and getResources match Activity members, so an Activity satisfies them
     * directly.
     */
    fun invalidateOptionsMenu()
    fun getResources() : Resources
    fun openDrawer(gravity: Int)
    fun setContentVisibility(visibility: Int)

}
