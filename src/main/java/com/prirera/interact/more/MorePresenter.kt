/*
 * Backs the More screen: it caches the current person's name, job title and picture asset, shows
 * or hides the links entry, opens the profile, favourites, blog and links screens, and keeps the
 * biometric switch in line with device support, login state and a server setting. loadProfile
 * fills the cached fields asynchronously, first from init and again on each login, and the view
 * reads them back through the getters in refreshProfile. attachView hands this presenter to the
 * view, and the view registers it on the Bus only while attached to a window. Logout and every
 * open action post MoreItemSelectedEvent afterwards.
 */
package com.prirera.interact.more

import android.content.Context
import android.content.Intent
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.AppLinksActivity
import com.prirera.interact.activities.FavouritesActivity
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.events.MoreItemSelectedEvent
import com.prirera.interact.events.ProfilePictureChangedEvent
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IApplicationLinksService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IBiometricHelper
import com.prirera.interact.interfaces.IBiometricsProvider
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.BasePresenter
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class MorePresenter(private val context: Context) : BasePresenter<MoreViewImpl>(), IMorePresenter {
    /**
     * Null until the first fetch succeeds. While it is null, openBlog and openMyProfile open
     * nothing but still post their event.
     */
    private var person: Person? = null
    /**
     * The view shows 0 and empty strings until loadProfile's fetch completes.
     */
    private var assetId: Int = 0
    private var fullName: String = ""
    private var jobTitle: String = ""

    private val personService: IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)
    private val biometricsProvider: IBiometricsProvider = ServiceLocator.Instance.require(IBiometricsProvider::class.java)
    private val authenticationService:IAuthenticationService = ServiceLocator.Instance.require(IAuthenticationService::class.java)
    private val biometricHelper: IBiometricHelper = ServiceLocator.Instance.require(IBiometricHelper::class.java)
    /**
     * Evaluated once per presenter, so a later change in biometricHelper.isAvailable is not seen
     * here.
     */
    private val hasBiometricSupport by lazy {
        biometricHelper.isAvailable
    }

    init {
        loadProfile()
    }

    /**
     * Asks the server only when the device supports biometrics and a user is logged in; otherwise
     * the switch is left as it is.
     */
    private fun syncBiometricState(openLockScreen: Boolean) {
        if (hasBiometricSupport && authenticationService.isLoggedIn) {
            ServiceLocator.Instance.require(IWidgetService::class.java)
                    .getMobileSettings().onSuccess({ t ->
                        view?.setBiometricForcedOn(t.result.biometricIdEnabled)
                        // `and` does not short-circuit, so isBiometricEnabled() is called even
                        // when openLockScreen is false; the lock screen opens only from attachView.
                        if (isBiometricEnabled() and openLockScreen) {
                            biometricsProvider.openBiometricActivity()
                        }
                    })
        }
    }

    /**
     * Called with true on login, so a new user's links are fetched; called with false from
     * attachView.
     */
    private fun loadApplicationLinks(forceRefresh: Boolean) {
        ServiceLocator.Instance.require(IApplicationLinksService::class.java).fetchApplicationLinks(forceRefresh)
                .onSuccess({ t ->
                    view?.setMyLinksEnabled(t.result.hasLinks())
                })
    }

    private fun loadProfile() {
        personService.fetchCurrentPerson().onSuccess({ t ->
            person = t.result
            assetId = person!!.assetId
            fullName = person!!.fullName!!
            // A null job title clears the previously stored one.
            if (person!!.jobTitle != null) {
                jobTitle = person!!.jobTitle!!
            } else {
                jobTitle = ""
            }
            // Runs after all three fields are set, so the view reads the new values; it is skipped
            // while no view is attached.
            view?.refreshProfile()
        })
    }

    private fun postMoreItemSelected() {
        ServiceLocator.Instance.require(Bus::class.java).post(MoreItemSelectedEvent())
    }

    override fun logout() {
        authenticationService.logout()
        postMoreItemSelected()
    }

    /**
     * Read fresh on each call, unlike hasBiometricSupport.
     */
    override fun isBiometricEnabled(): Boolean {
        return biometricHelper.isEnabled
    }

    override fun openFavourites() {
        val analytics = ServiceLocator.Instance.require(IAnalyticsService::class.java)
        // With no person loaded the tracked id is the text "null", because toString on a null
        // receiver returns that.
        analytics.trackViewMyFavourites(person?.id.toString())

        context.startActivity(Intent(context, FavouritesActivity::class.java))
        postMoreItemSelected()
    }

    override fun openBlog() {
        person?.let { EventHandler.openPersonBlogs(it.id, context) }
        postMoreItemSelected()
    }

    override fun onBiometricToggled(enable: Boolean) {
        // Also reached when the view changes the switch in code, since the switch listener fires
        // on any change of checked state; such calls are ignored without device support or a
        // logged-in user.
        if(hasBiometricSupport && authenticationService.isLoggedIn) {

            // The same flag is also logged as a biometric enabled or disabled analytics event.
            biometricHelper.isEnabled = enable
            val analytics = ServiceLocator.Instance.require(IAnalyticsService::class.java)
            analytics.trackBiometricToggled(enable)
        }
    }

    override fun openAppLinks() {
        context.startActivity(Intent(context, AppLinksActivity::class.java))
        postMoreItemSelected()
    }

    override fun getJobTitle(): String {
        return this.jobTitle
    }

    override fun getAssetId(): Int {
        return this.assetId
    }

    override fun getFullName(): String {
        return this.fullName
    }

    @Subscribe
    fun onLogin(le: LoginEvent) {
        // Clears the switch before the settings check may force it on for the new session; it is
        // offered only where the device has biometrics.
        view?.updateBiometricSwitch(false);
        view?.setBiometricsSupported(hasBiometricSupport)
        // false, so logging in never opens the lock screen; only attachView does.
        syncBiometricState(false);
        // Refetches so the new user's name, title and picture replace the previous ones.
        loadProfile();
        loadApplicationLinks(true)
    }

    @Subscribe
    fun onLogout(le: LogoutEvent) {
        // Only the switch is reset; the cached name, title and asset id keep their values until
        // the next loadProfile.
        view?.updateBiometricSwitch(false)
    }

    @Subscribe
    fun onProfilePictureChanged(profilePictureChangedEvent: ProfilePictureChangedEvent) {
        // Updates only the picture; the cached assetId is not changed here.
        personService.fetchCurrentPerson().onSuccess({ t ->
            view?.setPersonImage(t.result.assetId)
        })
    }

    override fun openMyProfile() {
        if (person != null)
            // Opens only after the profile has loaded; the event is posted either way.
            context.startActivity(Intent(context, MyProfileActivity::class.java))
        postMoreItemSelected()
    }

    /**
     * @param view MoreViewImpl view for the presenter
     */
    override fun attachView(view: MoreViewImpl) {
        super.attachView(view)
        // Binds the click handlers and immediately calls refreshProfile, which shows whatever the
        // cached fields hold at that moment.
        view.setPresenter(this)
        view.setBiometricsSupported(hasBiometricSupport)
        // openLockScreen true opens the biometric lock screen when biometrics are already on.
        syncBiometricState(true)
        loadApplicationLinks(false)
    }
}
