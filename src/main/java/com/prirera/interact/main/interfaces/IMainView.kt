/*
 * Declares what a main screen view must support beyond MvpView: selecting, switching and reloading
 * tabs by index, searching people, setting up the pager and bottom navigation, and styling the
 * toolbar, icon and notification dot.
 */
package com.prirera.interact.main.interfaces

import com.prirera.interact.mvp.MvpView

interface IMainView : MvpView {

    fun setNotificationDotVisible(show: Boolean)

    fun reloadTab(tabIndex: Int)

    fun setSelectedTab(tabIndex: Int)

    fun switchTab(previousTab: Int, newTab: Int)

    fun searchPeople(query: String)

    fun setupPager()

    fun resetBottomNavigation()

    fun setAppIcon(appLogo: String?)

    fun setToolbarTextColor(color: Int)

    fun setToolbarNavigationIconColor(highlightColor: Int?)

    fun setTimelineTabVisibility(visible: Boolean)

}
