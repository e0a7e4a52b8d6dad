/*
 * Turns user actions into analytic events and sends each one through a single logger built when
 * the client is constructed, while thrown errors go to Crashlytics instead. Most track methods
 * create an event object, add their own reference fields, call addCommonFields to attach the
 * runtime details, and then pass the event to logger.log. trackTab and trackViewMyFavourites also
 * record a page hit through PageHitAnalytics first. Errors that the analytics library reports
 * about itself come back through the inner AnalyticsLogHandler into trackError.
 */
package com.prirera.interact.analytics

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.prirera.analytics.AnalyticsBuilder
import com.prirera.analytics.RuntimeInfo
import com.prirera.analytics.enums.LoginMode as AppMode
import com.prirera.analytics.enums.RefType
import com.prirera.analytics.events.Analytic
import com.prirera.analytics.events.BiometricDisabledAnalytic
import com.prirera.analytics.events.BiometricEnabledAnalytic
import com.prirera.analytics.events.ChangeProfilePictureAnalytic
import com.prirera.analytics.events.ContentAreaAnalytic
import com.prirera.analytics.events.HomepageLoadedAnalytic
import com.prirera.analytics.events.LoginAnalytic
import com.prirera.analytics.events.MenuItemAnalytic
import com.prirera.analytics.events.SaveProfilePictureAnalytic
import com.prirera.analytics.events.SearchAnalytic
import com.prirera.analytics.events.SearchPeopleAnalytic
import com.prirera.analytics.events.TabHomeAnalytic
import com.prirera.analytics.events.TabNotificationsAnalytic
import com.prirera.analytics.events.TabPeopleAnalytic
import com.prirera.analytics.events.TabSearchAnalytic
import com.prirera.analytics.events.TabTimelineAnalytic
import com.prirera.analytics.events.TimelineCommentAnalytic
import com.prirera.analytics.events.TimelinePostAnalytic
import com.prirera.analytics.events.ViewMyFavouritesAnalytic
import com.prirera.analytics.events.ViewMyProfileAnalytic
import com.prirera.analytics.events.ViewProfileAnalytic
import com.prirera.analytics.events.WebviewOpenAnalytic
import com.prirera.analytics.events.WebviewReturnAnalytic
import com.prirera.analytics.fields.AdditionalField
import com.prirera.analytics.fields.AppNameField
import com.prirera.analytics.fields.AppVersionField
import com.prirera.analytics.fields.BiometricAuthField
import com.prirera.analytics.fields.DeviceDetailsField
import com.prirera.analytics.fields.OsVersionField
import com.prirera.analytics.fields.RefIdField
import com.prirera.analytics.fields.RefTypeField
import com.prirera.analytics.interfaces.IAnalyticsLogger
import com.prirera.analytics.interfaces.IAnalyticsSystemLogger
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.topMenu.IMenuItem
import com.prirera.interact.topMenu.SideMenuItem
import com.prirera.interact.topMenu.SideMenuItemType
import com.prirera.interact.topMenu.TopMenuSection

class AnalyticsClient : IAnalyticsService {
    /**
     * The Crashlytics instance is fetched on the first trackError call, not when the client is
     * constructed.
     */
    private val crashlytics: FirebaseCrashlytics by lazy {
        FirebaseCrashlytics.getInstance()
    }

    private val logger: IAnalyticsLogger

    /**
     * The logger is built once here. AnalyticsLogHandler is an inner class so that the library's
     * own errors can reach this instance's trackError.
     */
    init {
        logger = AnalyticsBuilder()
            .setFieldEncoder(FieldEncoder())
            .setNetworkConfig(NetworkConfig())
            .setSessionState(SessionStateController())
            .setUserState(UserStateController())
            .setSystemLogger(AnalyticsLogHandler())
            .build()
    }

    override fun trackError(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }

    /**
     * Expects a tab index from 0 to 4. Any other index leaves tabName at "Home", so tab 7 records
     * a "Home" page hit but logs no tab event, because the second when has no branch for it.
     */
    override fun trackTab(tab: Int, userId: String) {

        var tabName = "Home"
        when (tab) {
            0 -> tabName = "Home"
            1 -> tabName = "Timeline"
            2 -> tabName = "People Directory"
            3 -> tabName = "Notifications"
            4 -> tabName = "Search"
        }
        PageHitAnalytics.trackPageHit(userId, tabName)

        // Each branch differs only in the event class it creates, and each adds the common fields
        // before logging.
        when (tab) {
            0 -> {
                val analytic = TabHomeAnalytic()
                addCommonFields(analytic)
                logger.log(analytic)
            }
            1 -> {
                val analytic = TabTimelineAnalytic()
                addCommonFields(analytic)
                logger.log(analytic)
            }
            2 -> {
                val analytic = TabPeopleAnalytic()
                addCommonFields(analytic)
                logger.log(analytic)
            }
            3 -> {
                val analytic = TabNotificationsAnalytic()
                addCommonFields(analytic)
                logger.log(analytic)
            }
            4 -> {
                val analytic = TabSearchAnalytic()
                addCommonFields(analytic)
                logger.log(analytic)
            }
        }
    }

    /**
     * The URL goes into an Additional field, which is added before the common fields.
     */
    override fun trackScreen(url: String) {
        val analytic = WebviewOpenAnalytic()
        analytic.fields.add(AdditionalField(url))
        addCommonFields(analytic)
        logger.log(analytic)
    }

    /**
     * A content-area TopMenuSection or a Category SideMenuItem is referenced by its section id
     * with the Section ref type, and any other item of those two kinds is referenced by its URL.
     * Any other IMenuItem implementation gets only the common fields.
     */
    override fun trackMenuSelection(menuItem: IMenuItem) {
        val menuItemAnalytic = MenuItemAnalytic()

        if (menuItem is TopMenuSection) {
            if (menuItem.getMenuType() == TopMenuSection.MenuType.ContentArea) {
                menuItemAnalytic.fields.add(RefIdField(menuItem.getSectionId().toString()))
                menuItemAnalytic.fields.add(RefTypeField(RefType.Section))
            } else {
                // A null URL is recorded as an empty string.
                menuItemAnalytic.fields.add(AdditionalField(menuItem.getUrl() ?: ""))
            }
        } else if (menuItem is SideMenuItem) {
            if (SideMenuItemType.Category == menuItem.itemType) {
                menuItemAnalytic.fields.add(RefIdField(menuItem.sectionId.toString()))
                menuItemAnalytic.fields.add(RefTypeField(RefType.Section))
            } else {
                menuItemAnalytic.fields.add(AdditionalField(menuItem.url))
            }
        }
        addCommonFields(menuItemAnalytic)
        logger.log(menuItemAnalytic)
    }

    override fun trackTimelinePost() {
        val analytic = TimelinePostAnalytic()
        addCommonFields(analytic)
        logger.log(analytic)
    }

    /**
     * The section id is passed through unchanged as the RefId.
     */
    override fun trackContentArea(sectionId: String) {
        val analytics: Analytic = ContentAreaAnalytic()
        analytics.fields.add(RefIdField(sectionId))
        analytics.fields.add(RefTypeField(RefType.Section))
        addCommonFields(analytics)
        logger.log(analytics)
    }

    /**
     * The page hit is sent before the event is logged.
     */
    override fun trackViewMyFavourites(userId: String) {
        PageHitAnalytics.trackPageHit(userId, "Favourites")
        val analytic = ViewMyFavouritesAnalytic()
        addCommonFields(analytic)
        logger.log(analytic)
    }

    override fun trackViewMyProfile() {
        val analytic: Analytic = ViewMyProfileAnalytic()
        addCommonFields(analytic)
        analytic.fields.add(AppVersionField(SessionStateController().getRuntimeInfo().appVersion))
        logger.log(analytic)
    }

    /**
     * A query that is empty or only whitespace logs nothing. Otherwise the query is added after
     * the common fields, so it is the last field on the event.
     */
    override fun trackSearch(query: String) {
        if (query.isBlank()) {
            return
        }

        val analytic: Analytic = SearchAnalytic()
        addCommonFields(analytic)
        analytic.fields.add(AdditionalField(query))
        logger.log(analytic)
    }

    /**
     * Same blank-query rule as trackSearch.
     */
    override fun trackSearchPeople(query: String) {
        if (query.isBlank()) {
            return
        }

        val analytic: Analytic = SearchPeopleAnalytic()
        addCommonFields(analytic)
        analytic.fields.add(AdditionalField(query))
        logger.log(analytic)
    }

    /**
     * The profile id is referenced with the Person ref type.
     */
    override fun trackViewProfile(profileId: String) {
        val analytic: Analytic = ViewProfileAnalytic()
        analytic.fields.add(RefIdField(profileId))
        analytic.fields.add(RefTypeField(RefType.Person))
        addCommonFields(analytic)
        logger.log(analytic)
    }

    /**
     * Maps the app's login mode to the analytics library's enum. Because the val must be
     * definitely assigned, adding a LoginMode constant without a branch here stops the code from
     * compiling.
     */
    override fun trackLogin(mode: LoginMode) {
        val analyticsMode: AppMode
        when (mode) {
            LoginMode.local -> analyticsMode = AppMode.Local
            LoginMode.saml -> analyticsMode = AppMode.Saml
            LoginMode.magicLinkEmail -> analyticsMode = AppMode.MagicLinkEmail
            LoginMode.magicLinkSms -> analyticsMode = AppMode.MagicLinkSms
        }
        val loginAnalytic = LoginAnalytic(analyticsMode)
        addCommonFields(loginAnalytic)
        logger.log(loginAnalytic)
    }

    override fun trackHomepageLoaded(id: String) {
        val analytic = HomepageLoadedAnalytic(id)
        addCommonFields(analytic)
        logger.log(analytic)
    }

    /**
     * The post id is referenced with the TimelineId ref type.
     */
    override fun trackTimelineComment(postId: String) {
        val analytic: Analytic = TimelineCommentAnalytic()
        analytic.fields.add(RefIdField(postId))
        analytic.fields.add(RefTypeField(RefType.TimelineId))
        addCommonFields(analytic)
        logger.log(analytic)
    }

    override fun trackSaveProfilePicture() {
        val analytic = SaveProfilePictureAnalytic()
        addCommonFields(analytic)
        logger.log(analytic)
    }

    override fun trackChangeProfilePicture() {
        val analytic = ChangeProfilePictureAnalytic()
        addCommonFields(analytic)
        logger.log(analytic)
    }

    override fun trackWebViewReturn() {
        val analytic = WebviewReturnAnalytic()
        addCommonFields(analytic)
        logger.log(analytic)
    }

    /**
     * Each call builds a new SessionStateController to read the runtime info, then adds five
     * fields in a fixed order: app version, OS version, device details, app name and the biometric
     * flag.
     */
    private fun addCommonFields(analytic: Analytic) {
        val info: RuntimeInfo = SessionStateController().getRuntimeInfo()
        analytic.fields.add(AppVersionField(info.appVersion))
        analytic.fields.add(OsVersionField(info.osVersion))
        analytic.fields.add(DeviceDetailsField(info.deviceDetails))
        analytic.fields.add(AppNameField(info.appName))
        analytic.fields.add(BiometricAuthField(info.isBiometricEnabled))
    }

    override fun trackBiometricToggled(enabled: Boolean) {
        val analytic: Analytic = if (enabled == true) {
            BiometricEnabledAnalytic()
        } else {
            BiometricDisabledAnalytic()
        }
        addCommonFields(analytic)
        logger.log(analytic)
    }

    /**
     * logMessage drops its message. logException sends the exception to Crashlytics, and logError
     * also writes a warning to the Android log under the tag "Analytics".
     */
    private inner class AnalyticsLogHandler : IAnalyticsSystemLogger {
        override fun logMessage(message: String) {}
        override fun logException(exception: Exception) {
            trackError(exception)
        }

        override fun logError(message: String, exception: Exception) {
            Log.w("Analytics", message, exception)
            trackError(exception)
        }
    }

    companion object {
    }

}
