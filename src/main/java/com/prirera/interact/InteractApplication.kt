/*
 * Application class that fills the service locator at startup and shows a blocking-broadcasts
 * dialog while the broadcasts service reports blocking notifications. onCreate registers
 * ready-made objects and classes against their interfaces, then subscribes this object to the
 * shared Otto bus, whose BlockingBroadcastsChangedEvent calls showBlockingDialog. If the current
 * activity is finishing or is the splash screen, the show is deferred: a flag is set and this
 * object becomes the context service's callback, so the next onActivityChanged fetches broadcasts
 * again. Dismissing the dialog also fetches again, so it reopens while blocking notifications
 * remain.
 */
package com.prirera.interact

import android.app.Activity
import android.app.Application
import android.content.DialogInterface

import com.prirera.interact.activities.SplashActivity
import com.prirera.interact.analytics.AnalyticsClient
import com.prirera.interact.broadcasts.BroadcastsService
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.broadcasts.blockingnotifications.BlockingBroadcastDialog
import com.prirera.interact.broadcasts.events.BlockingBroadcastsChangedEvent
import com.prirera.interact.config.InteractRealmConfigFactory
import com.prirera.interact.exceptions.ServiceLocatorException
import com.prirera.interact.helpers.IImageHelperService
import com.prirera.interact.helpers.IKeyboardHelperService
import com.prirera.interact.helpers.IPermissionsHelperService
import com.prirera.interact.helpers.IPopupHelperService
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.ImageHelperService
import com.prirera.interact.helpers.KeyboardHelperService
import com.prirera.interact.helpers.MyApplication
import com.prirera.interact.helpers.PermissionsHelperService
import com.prirera.interact.helpers.PopupHelperService
import com.prirera.interact.helpers.ProfileHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAppBadgeService
import com.prirera.interact.interfaces.IApplicationLinksService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IBiometricHelper
import com.prirera.interact.interfaces.IBiometricsProvider
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.IDefaultService
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.IDownloadService
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.interfaces.IImageCache
import com.prirera.interact.interfaces.IKeystoreService
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ILogger
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.interfaces.INotificationService
import com.prirera.interact.interfaces.INumericShortCodeService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IPushService
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.interfaces.ISamlProvider
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITenantUrlProvider
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.interfaces.ITwoFactorAuthProvider
import com.prirera.interact.interfaces.IUploadService
import com.prirera.interact.interfaces.IWebRouteService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.login.locallogin.LocalLoginProvider
import com.prirera.interact.login.loginoptions.LoginOptionsProvider
import com.prirera.interact.login.magiclinks.MagicLinksProvider
import com.prirera.interact.login.samllogin.SamlLoginProvider
import com.prirera.interact.login.tenantUrl.TenantUrlProvider
import com.prirera.interact.login.twoFactorAuth.TwoFactorAuthProvider
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.providers.BiometricsProvider
import com.prirera.interact.services.AccessibilityService
import com.prirera.interact.services.AppBadgeService
import com.prirera.interact.services.ApplicationLinksService
import com.prirera.interact.services.AuthenticationService
import com.prirera.interact.services.BlogPostLikesAndCommentsService
import com.prirera.interact.services.ContextService
import com.prirera.interact.services.DatabaseService
import com.prirera.interact.services.DefaultService
import com.prirera.interact.services.DialogService
import com.prirera.interact.services.DownloadService
import com.prirera.interact.services.FavouriteService
import com.prirera.interact.services.IAccessibilityService
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import com.prirera.interact.services.IMenuService
import com.prirera.interact.services.ImageCache
import com.prirera.interact.services.KeystoreService
import com.prirera.interact.services.MenuService
import com.prirera.interact.services.NotificationService
import com.prirera.interact.services.NumericShortCodeService
import com.prirera.interact.services.PersonService
import com.prirera.interact.services.PushService
import com.prirera.interact.services.RetrofitBuilder
import com.prirera.interact.services.SecureTokenService
import com.prirera.interact.services.SharedPreferencesService
import com.prirera.interact.services.TenantInformationService
import com.prirera.interact.services.TimelineLikesAndCommentsService
import com.prirera.interact.services.UploadServiceForHandlingAttachments
import com.prirera.interact.services.WebRouteService
import com.prirera.interact.services.WidgetService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class InteractApplication : Application(), ContextService.IContextCallback, DialogInterface.OnDismissListener {
    companion object {
        /**
         * Starts false; nothing in this class changes it.
         */
        var isAppVisible: Boolean = false
    }

    /**
     * Assigned in onCreate before any locator registration; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contextService: IContextService
    /**
     * Non-null while a dialog opened here is showing; onBroadcastUpdate opens no second dialog
     * while it is set, and onDismiss clears it.
     */
    private var blockingDialog: BlockingBroadcastDialog? = null

    /**
     * Set when a show had to be deferred; onActivityChanged clears it and retries once per
     * deferral.
     */
    private var showDialogOnResume = false

    /// region Blocking broadcasts dialog
    private fun checkBlockingBroadcasts(){
        // Fetches broadcasts with argument false and opens the dialog only when the result has at
        // least one blocking notification, e.g. a size of 0 leaves the screen alone.
        ServiceLocator.Instance.require(IBroadcastsService::class.java).getBroadcasts(false).onSuccess { task ->
            if (task.result.blockingNotifications.size > 0) {
                showBlockingDialog()
            }
        }
    }

    /**
     * With no current activity nothing is shown, no flag is set and no callback is registered, so
     * no retry follows.
     */
    private fun showBlockingDialog() {
        val currentActivity = contextService.currentActivity
        if (currentActivity != null) {
            // A finishing activity cannot host the dialog, and the splash screen is skipped on
            // purpose by this check; either case defers the show.
            if (!currentActivity.isFinishing && currentActivity !is SplashActivity) {
                blockingDialog = BlockingBroadcastDialog(currentActivity)
                blockingDialog?.setOnDismissListener(this)
                blockingDialog?.show()
                // Drops this object as context callback, which only a deferred show needs.
                contextService.setContextCallback(null)
            } else {
                showDialogOnResume = true
                // Makes the context service report the next activity through onActivityChanged,
                // which consumes the flag set just above.
                contextService.setContextCallback(this)
            }
        }
    }

    /**
     * Otto calls this once onCreate has registered this object with the bus; the event's own
     * notification list decides, without a new fetch.
     */
    @Subscribe
    fun onBroadcastUpdate(ev: BlockingBroadcastsChangedEvent) {
        // An empty list, or a dialog already on screen, leaves everything unchanged.
        if (!ev.notifications.isEmpty() && blockingDialog == null) {
            showBlockingDialog()
        }
    }
    /// endregion

    override fun onCreate() {
        super.onCreate()

        // Initialize Realm (just once per application)
        val databaseService = DatabaseService(this, InteractRealmConfigFactory())

        // Built before ServiceLocator.init so it is ready to be the first registration and for
        // showBlockingDialog to use.
        contextService = ContextService(this)

        // Must run before any Instance call below, since all registration and lookup go through
        // it.
        ServiceLocator.init(this)
        try {
            // registerInstance binds an object created right here, while register further down
            // passes a class instead of an object.
            ServiceLocator.Instance.registerInstance(contextService, IContextService::class.java)
            ServiceLocator.Instance.registerInstance(LOG, ILogger::class.java)
            ServiceLocator.Instance.registerInstance(databaseService, IDatabaseService::class.java)
            // The one Bus registered here is the one this object subscribes to below, so only
            // events posted on that bus reach onBroadcastUpdate.
            ServiceLocator.Instance.registerInstance(Bus(), Bus::class.java)
            ServiceLocator.Instance.registerInstance(ImageCache(), IImageCache::class.java)
            ServiceLocator.Instance.registerInstance(RetrofitBuilder(), IRetrofitBuilder::class.java)
            ServiceLocator.Instance.register(SecureTokenService::class.java, ISecureTokenService::class.java)
            ServiceLocator.Instance.register(KeystoreService::class.java, IKeystoreService::class.java)
            ServiceLocator.Instance.register(SharedPreferencesService::class.java, ISharedPreferencesService::class.java)
            ServiceLocator.Instance.register(TenantInformationService::class.java, ITenantInformationService::class.java)
            ServiceLocator.Instance.register(DialogService::class.java, IDialogService::class.java)
            ServiceLocator.Instance.register(LocalLoginProvider::class.java, ILocalLoginProvider::class.java)
            ServiceLocator.Instance.register(TwoFactorAuthProvider::class.java, ITwoFactorAuthProvider::class.java)
            ServiceLocator.Instance.register(AuthenticationService::class.java, IAuthenticationService::class.java)
            ServiceLocator.Instance.register(TenantUrlProvider::class.java, ITenantUrlProvider::class.java)
            ServiceLocator.Instance.register(SamlLoginProvider::class.java, ISamlProvider::class.java)
            ServiceLocator.Instance.register(LoginOptionsProvider::class.java, ILoginOptionsProvider::class.java)
            ServiceLocator.Instance.register(WidgetService::class.java, IWidgetService::class.java)
            ServiceLocator.Instance.register(WebRouteService::class.java, IWebRouteService::class.java)
            ServiceLocator.Instance.register(FavouriteService::class.java, IFavouriteService::class.java)
            ServiceLocator.Instance.register(BiometricsProvider::class.java, IBiometricsProvider::class.java)
            ServiceLocator.Instance.register(PersonService::class.java, IPersonService::class.java)
            ServiceLocator.Instance.register(AppBadgeService::class.java, IAppBadgeService::class.java)
            ServiceLocator.Instance.register(NotificationService::class.java, INotificationService::class.java)
            ServiceLocator.Instance.register(PushService::class.java, IPushService::class.java)
            ServiceLocator.Instance.register(TimelineLikesAndCommentsService::class.java, ITimelineLikesAndCommentsService::class.java)
            ServiceLocator.Instance.register(BlogPostLikesAndCommentsService::class.java, IBlogPostLikesAndCommentsService::class.java)
            ServiceLocator.Instance.register(DefaultService::class.java, IDefaultService::class.java)
            // BroadcastsService is registered as an instance, unlike its neighbours;
            // checkBlockingBroadcasts resolves it through the locator.
            ServiceLocator.Instance.registerInstance(BroadcastsService(), IBroadcastsService::class.java)
            // DownloadService, UploadServiceForHandlingAttachments and BiometricHelper are passed
            // as bare names with no constructor call, so each is an existing Kotlin object rather
            // than a new instance.
            ServiceLocator.Instance.registerInstance(DownloadService, IDownloadService::class.java)
            ServiceLocator.Instance.register(AnalyticsClient::class.java, IAnalyticsService::class.java)
            ServiceLocator.Instance.registerInstance(UploadServiceForHandlingAttachments, IUploadService::class.java)
            ServiceLocator.Instance.register(ImageHelperService::class.java, IImageHelperService::class.java)
            ServiceLocator.Instance.register(KeyboardHelperService::class.java, IKeyboardHelperService::class.java)
            ServiceLocator.Instance.register(PopupHelperService::class.java, IPopupHelperService::class.java)
            ServiceLocator.Instance.register(PermissionsHelperService::class.java, IPermissionsHelperService::class.java)
            ServiceLocator.Instance.register(ProfileHelper::class.java, IProfileHelper::class.java)
            ServiceLocator.Instance.register(AccessibilityService::class.java, IAccessibilityService::class.java)
            ServiceLocator.Instance.register(MenuService::class.java, IMenuService::class.java)
            ServiceLocator.Instance.register(ApplicationLinksService::class.java, IApplicationLinksService::class.java)
            ServiceLocator.Instance.register(NumericShortCodeService::class.java, INumericShortCodeService::class.java)
            ServiceLocator.Instance.register(MagicLinksProvider::class.java, IMagicLinksProvider::class.java)
            ServiceLocator.Instance.registerInstance(BiometricHelper, IBiometricHelper::class.java)
            // One MyApplication object both receives activity lifecycle callbacks and is
            // registered in the locator, so lookups reach the object the framework notifies.
            MyApplication().also {
                this.registerActivityLifecycleCallbacks(it)
                ServiceLocator.Instance.registerInstance(it, MyApplication::class.java)
            }

        } catch (e: ServiceLocatorException) {
            // A registration failure only prints a stack trace; registrations after the failing
            // one are skipped and startup carries on.
            e.printStackTrace()
        }

        // Subscribing after registration means the bus exists and contextService is set before
        // onBroadcastUpdate can run.
        ServiceLocator.Instance.require(Bus::class.java).register(this)

        // Flush image cache
        ImageHelper.clearCache()
    }

    /**
     * Reacts only to the dialog opened here; clearing the field before the new fetch lets
     * checkBlockingBroadcasts reopen the dialog if blocking notifications remain.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (this.blockingDialog == dialog) {
            this.blockingDialog = null
            this.checkBlockingBroadcasts()
        }
    }

    /**
     * The activity argument is unused; the retry goes through checkBlockingBroadcasts, which reads
     * contextService.currentActivity again.
     */
    override fun onActivityChanged(activity: Activity?) {
        // Resetting the flag first means a later activity change does nothing unless another
        // deferral sets it again.
        if (showDialogOnResume) {
            showDialogOnResume = false
            this.checkBlockingBroadcasts()
        }
    }
}
