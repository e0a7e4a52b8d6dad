package com.prirera.interact.main

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.IMainActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.broadcasts.events.BannerBroadcastsChangedEvent
import com.prirera.interact.events.BiometricsEvent
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.events.NotificationsUpdatedEvent
import com.prirera.interact.events.ProfilePictureChangedEvent
import com.prirera.interact.events.PushReceivedEvent
import com.prirera.interact.events.RequestTabChangeEvent
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.MyApplication
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.main.interfaces.IMainView
import com.prirera.interact.mvp.BasePresenter
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * MainPresenter implementation
 * @param context The activity creating the presentation
 * */
class MainPresenter(
        private val context: IMainActivity
) : BasePresenter<IMainView>(), ViewPager.OnPageChangeListener {
    private val bus = ServiceLocator.Instance.require(Bus::class.java)
    private val authService = ServiceLocator.Instance.require(IAuthenticationService::class.java)
    private val tenantInfoService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
    /**
     * -1 means no page has been selected yet. Logout resets it, and tracking or refresh only moves
     * it to 0 while it is still -1.
     */
    private var currentPage: Int = -1
    private var firstLoad = true
    private var timelineVisible = false
    private var timelinePending = false
    private var selectedTab = 0
    private val sharedPrefs = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    init {
        // The presenter receives bus events from construction on; unregisterEvents must be called
        // to stop them.
        bus.register(this)
    }

    private fun updateNotificationDot(visible: Boolean) {
        this.view?.setNotificationDotVisible(visible)

    }

    private fun trackPage(userId: String) {
        ServiceLocator.Instance.require(IAnalyticsService::class.java).trackTab(currentPage, userId)
    }


    private fun selectTabById(id: Int) {
        val index = MainActivity.getTabIndexForAction(id)

        // Reselecting the current tab does nothing.
        if (index == selectedTab) return

        selectedTab = index
        showTabView(selectedTab)
        //Dismiss unread push notification update
        if(selectedTab == 3) {
            updateNotificationDot(false)
        }
    }

    private fun showTabView(index: Int) {
        this.view?.setSelectedTab(index)
    }

    private fun showNotificationDot() {
        // No dot is shown while tab 3 is already selected.
        if (selectedTab != 3)
            updateNotificationDot(true)
    }

    fun showTab(tabIndex: Int) {
        showTabView(tabIndex)
    }
    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    /**
     * Indicates that banners have changed and updates the selected tab unless it is the search tab
     * @param ev The event
     */
    @Subscribe
    fun onBannersChanged(ev: BannerBroadcastsChangedEvent) {
        if (ev.newBanner)
            // The selected tab is not reloaded while it is the search tab.
            if (MainActivity.getActionIdForTab(selectedTab) != R.id.action_search) {
                this.view?.reloadTab(selectedTab)
            }
    }

    /**
     * When a biometrics event is received, the MyApplication object is triggered
     *
     * @param biometricsEvent The biometrics event
     */
    @Subscribe
    fun onBiometrics(biometricsEvent: BiometricsEvent) {
        ServiceLocator.Instance.require(MyApplication::class.java).triggerBiometricAuth()
    }

    /**
     * Indicates that the login process has completed, refreshes the options menu
     * and selects the first page
     *
     * @param le The login event
     */
    @Subscribe
    fun onLogin(le: LoginEvent) {
        // Shows the content again, which a logout hid.
        context.setContentVisibility(View.VISIBLE)
        context.invalidateOptionsMenu()
        showTab(0)
    }

    /**
     * Indicates that a logout has occured and resets the current page and first load state
     *
     * @param le The logout event
     */
    @Subscribe
    fun onLogout(le: LogoutEvent) {
        currentPage = -1
        firstLoad = true

    }

    /**
     * Indicates that the profile picture of the user has changed and refreshes the options menu
     *
     * @param profilePictureChangedEvent The event
     */
    @Subscribe
    fun onProfilePictureChanged(profilePictureChangedEvent: ProfilePictureChangedEvent) {
        context.invalidateOptionsMenu()
    }

    /**
     * Indicates that a push notification has arrived
     * @param event The event
     */
    @Subscribe
    fun onPushNotification(event: PushReceivedEvent) {
        showNotificationDot()
    }

    /**
     * Indicates that the notifications have been updated
     * @param event Event
     * */
    @Subscribe
    fun onRefreshNotification(event: NotificationsUpdatedEvent) {
        showNotificationDot()
    }

    /**
     * Change to the tab indexed by the request event
     * @param request The request
     * */
    @Subscribe
    fun onTabChangeRequested(request: RequestTabChangeEvent) {
        // A request for the tab already selected is ignored.
        if (request.tabIndex == selectedTab)
            return

        selectedTab = request.tabIndex
        showTabView(selectedTab)
    }

    fun getActivity(): IMainActivity {
        return context
    }

    fun getCurrentPage(): Int {
        return currentPage
    }

    fun trackCurrentUser() {
        var userId: String? = ServiceLocator.Instance.require(ISecureTokenService::class.java).get("userId")
        if (StringHelper.isBlank(userId) || null == tenantInfoService.tenantInfo) {
            tenantInfoService
                    .fetchTenantInfo()
                    .continueWith {
                        // Runs after the tenant info fetch completes. It tracks only if no page
                        // was chosen meanwhile and the user is logged in.
                        if (currentPage == -1 && authService.isLoggedIn) {
                            currentPage = 0
                            trackPage(userId!!)
                        }
                    }
        } else {
            trackPage(userId!!)
        }
    }

    fun unregisterEvents() {
        bus.unregister(this)
    }

    fun refresh() {
        // First-load work runs once until a logout sets firstLoad back to true.
        if (firstLoad) {
            firstLoad = false
            view?.setupPager()
            //If a timeline tab was not pending, ensure the first tab is selected
            if (!timelinePending) {
                showTabView(0)
                if (currentPage == -1 && authService.isLoggedIn) {
                    currentPage = 0
                }
            }
            val widgetService = ServiceLocator.Instance.require(IWidgetService::class.java)
            widgetService
                    .getTimelineWidget()
                    .continueWith {
                        // The timeline tab is visible only when a timeline widget exists.
                        timelineVisible = it.result != null
                        view?.setTimelineTabVisibility(timelineVisible)
                    }
        }
        val info = tenantInfoService.tenantInfo
        if (null != info) {
            if (null != info.tenantColors) {
                // The null check on the previous line guards this !!.
                this.view?.setToolbarTextColor(info.tenantColors!!.textColor)
            }
            // A null accent colour is passed on as is when the tenant has no colours.
            this.view?.setToolbarNavigationIconColor(info.tenantColors?.accentColor)
            this.view?.setAppIcon(info.appLogo)
            // The logo is stored so it can be read from shared preferences under "app_logo".
            sharedPrefs.putString("app_logo", info.appLogo)
        }
        // Cleared after showing, so a timeline request opens tab 3 only once.
        if (timelinePending) {
            showTabView(3)
            timelinePending = false
        }
    }

    fun ensureDefaultTab() {
        if (currentPage == -1) {
            // The pager itself is rebuilt by the first call to refresh.
            this.view?.setSelectedTab(0)
            view?.resetBottomNavigation()
        }

    }

    fun requestTimelineTab() {
        timelinePending = true
    }


    /**
     * Implementation of the ViewPager.OnPageChangeListener callback for the primary ViewPager.
     *
     * @param position The selected position
     */
    override fun onPageSelected(position: Int) {
        // Clamped so the badge always gets a valid index: a first selection of page 2 from -1
        // calls switchTab(0, 2).
        var prevPage = currentPage
        if (prevPage != position) {
            if (prevPage < 0)
                prevPage = 0

            view?.switchTab(prevPage, position)
        }

        // Set before tracking, so trackCurrentUser reports the newly selected page.
        currentPage = position
        trackCurrentUser()
        //Update the title to match the menu item of the selected tab
        context.setToolbarTitle(
                context.getResources().getString(MainActivity.getTabTitleForIndex(position))
        )

        context.setLoading(false)
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        selectTabById(item.itemId)
        return true
    }

    fun loadProfilePicture(icon: ImageView) {
        val personService = ServiceLocator.Instance.require(IPersonService::class.java)
        personService
                .fetchCurrentPerson()
                .continueWith {
                    val assetId = it.result!!.assetId
                    ImageHelper.loadAssetImage(icon, assetId, 5, R.drawable.person_silhouette)
                    // The click handler is attached only after the current person has been
                    // fetched.
                    icon.setOnClickListener {
                        val view = (getActivity() as Activity).findViewById<View>(android.R.id.content)
                        KeyboardHelper.hideKeyboard(view)
                        getActivity().openDrawer(GravityCompat.END)
                    }
                }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
