package com.prirera.interact.interfaces

import com.prirera.interact.enums.LoginMode
import com.prirera.interact.topMenu.IMenuItem

/**
 * Analytics events for tabs, opened web pages, logins, errors, menu choices, content areas,
 * searches, profiles, favourites, timeline posts and comments, profile pictures and biometrics.
 */
interface IAnalyticsService {
    fun trackSaveProfilePicture()
    fun trackChangeProfilePicture()
    fun trackScreen(url: String)
    fun trackTab(tab: Int, userId: String)
    fun trackLogin(loginMode: LoginMode)
    fun trackWebViewReturn()
    fun trackError(throwable: Throwable)
    fun trackTimelineComment(postId: String)
    fun trackBiometricToggled(enabled: Boolean)
    fun trackHomepageLoaded(homepageId: String)
    fun trackViewMyProfile()
    fun trackTimelinePost()
    fun trackMenuSelection(menuItem: IMenuItem)
    fun trackContentArea(sectionId: String)
    fun trackSearchPeople(query: String)
    fun trackSearch(query: String)
    fun trackViewMyFavourites(userId: String)
    fun trackViewProfile(profileId: String)
}
