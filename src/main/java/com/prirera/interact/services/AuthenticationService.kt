/*
 * Runs the app's sign-in state machine. getAccessTokenTask hands every caller one shared pending
 * task and, if no login is running, starts a flow: a stored refresh token is used directly, and
 * otherwise tenant info is fetched and password, SAML or magic-link login is chosen. Password and
 * magic-link logins are Bolts chains that get an AuthToken, store it, resolve the user id,
 * complete the shared task, load the timeline widget and then run finishLogin. SAML instead saves
 * its result as the refresh token and re-enters through the refresh path. User choices arrive as
 * exceptions, which handleLoginException and handleLoginError turn into a new loginMode and a
 * restart through getAccessTokenTask, coordinated by the mutable fields below.
 */
package com.prirera.interact.services

import android.app.Activity
import android.content.Intent

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.events.BiometricsEvent
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.events.SessionTransitionEvent
import com.prirera.interact.exceptions.BadTenantException
import com.prirera.interact.exceptions.ChangeUrlSelectedException
import com.prirera.interact.exceptions.LocalLoginSelectedException
import com.prirera.interact.exceptions.LoginOptionsSelectedException
import com.prirera.interact.exceptions.MagicLinkEmailException
import com.prirera.interact.exceptions.MagicLinkSmsException
import com.prirera.interact.exceptions.NoNetworkException
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.TaskHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAppBadgeService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.interfaces.INotificationService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IPushService
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.interfaces.ISamlProvider
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITwoFactorAuthProvider
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.login.magiclinks.InvalidLoginTokenException
import com.prirera.interact.login.twoFactorAuth.exceptions.LoginCredentialsException
import com.prirera.interact.login.twoFactorAuth.exceptions.LoginNeeds2faCodeException
import com.prirera.interact.login.twoFactorAuth.exceptions.LoginNeedsRegistrationException
import com.prirera.interact.login.twoFactorAuth.exceptions.TwoFactorAuthCancelledException
import com.prirera.interact.models.AuthToken
import com.prirera.interact.models.Person
import com.prirera.interact.models.SamlCredentials
import com.prirera.interact.models.TenantInfo
import com.prirera.interact.models.UserCredentials
import com.prirera.interact.models.Widget
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.squareup.otto.Bus

import java.util.Locale
import java.util.concurrent.Callable

/**
 * Only getAccessTokenTask, loginWithMagicLink, logout, cancelLogin and the token-clearing members
 * are public; every other step is reached through Bolts continuations, so state changes happen on
 * whatever thread those continuations run.
 */
class AuthenticationService : IAuthenticationService {

    /**
     * Set only in storeAuthToken. When it is non-null, getAccessTokenTask answers at once from it;
     * clearAuthToken and resetToSamlLogin null it.
     */
    private var currentAuthToken: AuthToken? = null
    /**
     * These dependencies are resolved once, at construction. Other services are looked up from
     * ServiceLocator each time they are used.
     */
    private val secureTokenService = ServiceLocator.Instance.require(ISecureTokenService::class.java)
    private val tenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
    private val localLoginProvider = ServiceLocator.Instance.require(ILocalLoginProvider::class.java)
    private val loginOptionsProvider = ServiceLocator.Instance.require(ILoginOptionsProvider::class.java)
    private val samlProvider = ServiceLocator.Instance.require(ISamlProvider::class.java)
    private val twoFactorAuthProvider = ServiceLocator.Instance.require(ITwoFactorAuthProvider::class.java)
    private val magicLinksProvider = ServiceLocator.Instance.require(IMagicLinksProvider::class.java)
    private val eventBus: Bus = ServiceLocator.Instance.require(Bus::class.java)

    /**
     * Guards startLoginFlow against starting twice. Every path that hands control back sets it to
     * false before calling getAccessTokenTask: errors, persistSession and the mode switches.
     * Without that reset, the call would only return the pending task and no new flow would start.
     */
    private var loginInProgress = false
    /**
     * The one task returned to all waiting callers. It is replaced only when it is null or already
     * completed, and is finished by resolvePendingToken, handleTenantInfo, cancelLogin or
     * loginWithSamlCredentials.
     */
    private var accessTokenSource: TaskCompletionSource<String>? = null
    /**
     * Bridges the 2FA detour. handleAuthResult returns this task in place of the failed password
     * task, and completeLogin or handleTwoFactorCode completes it later.
     */
    private var authTokenSource: TaskCompletionSource<AuthToken>? = null
    /**
     * When non-null, selectSamlProvider skips the provider chooser and logs in directly. Every
     * switch to another mode nulls it.
     */
    private var samlCredentials: SamlCredentials? = null
    /**
     * Holds the access token from fetchUserId until resolvePendingToken, so the shared task is
     * completed only after the user id is known. It is dropped on any failure.
     */
    private var pendingToken: String? = null
    /**
     * Chooses the branch taken in handleTenantInfo. It starts as saml, and resetToSamlLogin sets
     * it back to saml.
     */
    private var loginMode: LoginMode = LoginMode.saml

    // Fetches auth tokens from the server
    interface IAuthGetter{
        /**
         * All token fetches and the network check go through this interface. The second
         * constructor accepts a replacement, and null falls back to AuthGetter.
         */
        fun isNetworkAvailable():Boolean
        fun fetchTokenByPassword(email: String, password:String):Task<AuthToken>
        fun fetchTokenByRefresh(refresh:String):Task<AuthToken>
        fun fetchTokenByPasswordAndCode(email: String, password:String, twoFaCode: String):Task<AuthToken>
        fun fetchTokenByCode(token:String):Task<AuthToken>
    }

    private var authGetter:IAuthGetter

    // Default auth getter
    private inner class AuthGetter: IAuthGetter {
        /**
         * Each method builds an AuthToken with the grant type for that kind of fetch and calls get
         * with the supplied values.
         */
        override fun fetchTokenByPassword(email: String, password: String): Task<AuthToken> =
                AuthToken(AuthToken.GrantPassword).get(email, password)
        override fun fetchTokenByRefresh(refresh: String): Task<AuthToken> = AuthToken(AuthToken.GrantRefreshToken).get(refresh)
        override fun fetchTokenByPasswordAndCode(email: String, password: String, twoFaCode: String): Task<AuthToken> =
                AuthToken(AuthToken.GrantPassword).get(email, password, twoFaCode)
        override fun fetchTokenByCode(token: String): Task<AuthToken> = AuthToken(AuthToken.GrantAuthCode).get(token)
        override fun isNetworkAvailable(): Boolean = DeviceHelper.isNetworkAvailable()
    }

    /**
     * Delegates with null, so the default AuthGetter is used.
     */
    constructor(): this(null) { }

    constructor(getter: IAuthGetter? ) {
        this.authGetter = getter ?: AuthGetter()
        // Any username or password left in secure storage is wiped whenever an instance is built.
        clearLocalCredentials()
    }

    /**
     * Reflects only the in-memory token. A stored refresh token alone does not count, so this is
     * false until a login or refresh flow has stored a token.
     */
    override val isLoggedIn: Boolean
        get() = currentAuthToken != null

    override fun clearAuthToken() {
        currentAuthToken = null
    }

    /**
     * Tells if a Refresh Token is stored
     */
    override val hasRefreshToken: Boolean
        get() {
            // Both a missing value and an empty string count as no refresh token.
            return !secureTokenService.get("refreshTokenKey").isNullOrEmpty()
        }

    /**
     * Clear the refresh token
     */
    override fun clearRefreshToken() {
        secureTokenService.removeToken("refreshTokenKey")
    }

    // This removes the local creds, which is actually the username and credentials the user has entered into the Log In form, if they used password to log in and not saml or oath
    private fun clearLocalCredentials() {
        secureTokenService.removeToken(TenantInformationService.USERNAME)
        secureTokenService.removeToken(TenantInformationService.PASSWORD)
    }

    /**
     * Posting LogoutEvent is wrapped so that any exception it raises is swallowed. The rest of the
     * cleanup (biometrics off, badge zeroed, notifications cancelled) still runs.
     */
    private fun clearSessionState() {
        samlProvider.clearCookies()
        try {
            eventBus.post(LogoutEvent())
        } catch (ex: Exception) {
            // ignored
        }
        BiometricHelper.isEnabled = false
        ServiceLocator.Instance.require(IAppBadgeService::class.java).setBadgeCount(0)
        ServiceLocator.Instance.require(INotificationService::class.java).cancelAllNotifications()
    }

    /**
     * Start the login flow if not already in progress
     *
     * @return Task with the access token
     */
    override fun getAccessTokenTask(): Task<String>{

        // Fast path: the token is already in memory. The returned task already holds the access
        // token, and accessTokenSource is left untouched.
        if(currentAuthToken != null) {
            loginInProgress = false
            return Task.call(Callable { currentAuthToken!!.accessToken })
        }

        // A new source is made only when there is none or the old one is finished. For example,
        // two calls during one login share a task, while a call after a cancelled login gets a
        // fresh one.
        if(accessTokenSource == null || accessTokenSource!!.task.isCompleted) {
            accessTokenSource = TaskCompletionSource<String>()
        }

        // Only the first caller starts a flow; later callers just wait on the same task.
        if(!loginInProgress) {
            loginInProgress = true
            startLoginFlow()
        }

        return accessTokenSource!!.task
    }

    /**
     * Logs out and restarts the login process but keeps the same URL.
     */
    override fun logout() {
        // Order matters here: announce the session ending, bring MainActivity to the front, stop
        // push, then wipe state and start a fresh SAML flow.
        eventBus.post(SessionTransitionEvent(false))
        startMainActivity("AuthLogout")
        ServiceLocator.Instance.require(IPushService::class.java).unregisterPush()
        resetToSamlLogin()
    }

    /**
     * Restarts the login process but keeps the same URL.
     */
    private fun resetToSamlLogin() {
        // The reset comes first so the getAccessTokenTask call at the end starts a new flow.
        // Removing refreshTokenKey makes that flow go through tenant info instead of
        // refreshSession.
        loginInProgress = false
        secureTokenService.removeToken("refreshTokenKey")
        secureTokenService.removeToken("userId")
        loginMode = LoginMode.saml
        clearSessionState()
        clearAuthToken()
        // The continuation only reacts to I/O failures, which send it to restoreTenantUrl.
        getAccessTokenTask().continueWith(Continuation<String, Any> { task -> handleAccessTokenResult(task) })
    }

    override fun hasUserId(): Boolean {
        return !secureTokenService.get("userId").isNullOrEmpty()
    }

    /**
     * This does nothing once a user id is stored. Otherwise it closes every login screen and the
     * tenant fetch, then cancels the shared task if that task is still pending.
     */
    override fun cancelLogin() {
        if (!hasUserId()) {
            samlProvider.dismiss()
            twoFactorAuthProvider.dismiss()
            localLoginProvider.dismiss()
            loginOptionsProvider.dismiss()
            tenantInformationService.cancelTenantFetch()

            if (accessTokenSource?.task?.isCompleted == false) {
                loginInProgress = false
                accessTokenSource!!.setCancelled()
            }
        }
    }

    /**
     * Entry point for a login token received from outside. It is ignored when already logged in.
     * Unlike getAccessTokenTask, it marks a login as running even if one already is, and goes
     * straight to exchanging the token without fetching tenant info.
     */
    override fun loginWithMagicLink(token: String) {
        if (currentAuthToken != null) {
            loginInProgress = false
            return
        }

        if (accessTokenSource == null || accessTokenSource?.task?.isCompleted == true) {
            accessTokenSource = TaskCompletionSource<String>()
        }

        loginInProgress = true
        loginMode = LoginMode.magicLinkEmail
        loginWithToken(token)
    }

    /**
     * A non-null stored refresh token resumes the session. Otherwise notifications are cleared and
     * tenant info decides the login method.
     */
    private fun startLoginFlow() {
        val refreshToken = secureTokenService.get("refreshTokenKey")

        if (refreshToken != null) {
            refreshSession(refreshToken)
        } else {
            ServiceLocator.Instance.require(INotificationService::class.java).cancelAllNotifications()
            tenantInformationService.fetchTenantInfo().continueWith(Continuation<TenantInfo, Any> { task -> handleTenantInfo(task) })
        }
    }

    /**
     * On a fault, the shared task fails, so current callers get the error. For BadTenantException,
     * getAccessTokenTask then finds that task completed, makes a new one and starts the flow
     * again.
     */
    private fun handleTenantInfo(task: Task<TenantInfo>) {
        if (task.isFaulted) {
            loginInProgress = false
            accessTokenSource!!.setError(task.error)

            if (task.error is BadTenantException) {
                getAccessTokenTask()
            }

        } else if (task.isCancelled) {
            loginInProgress = false
            accessTokenSource!!.setCancelled()
        } else if (task.isCompleted) {
            val info = task.result

            //sort by alphabetical order
            val sortedItems = info.samlProviders
            // Providers are sorted case-insensitively using the default locale, and a null display
            // name sorts as an empty string, ahead of the others. Lists of zero or one provider
            // are left unchanged.
            if (sortedItems != null && sortedItems.size > 1) {
                info.samlProviders = sortedItems.sortedBy { it.displayName?.lowercase(Locale.getDefault()) ?: "" }
            }

            // The previous user id moves to lastUserId so finishLogin can tell afterwards whether
            // a different user signed in.
            val userId = secureTokenService.get("userId")

            if (!userId.isNullOrEmpty()) {
                secureTokenService.storeToken("lastUserId", userId)
                secureTokenService.removeToken("userId")
            }

            // Drop the cached person and profiles
            getPersonService().clearPersonCache()

            // Example: no SAML providers and neither email nor SMS authentication gives
            // inactiveAccount, so local login is used. If no providers are visible and magic links
            // are off, local login is also used, unless autoLogin is set and a default provider
            // exists.
            val magicLinkEnabled = info.enableEmailAuthentication || info.enableSmsAuthentication
            val hasSamlProviders = !info.samlProviders.isNullOrEmpty()
            val inactiveAccount = !hasSamlProviders && !magicLinkEnabled
            val samlProvidersNotVisible = info.visibleSamlProviders.isEmpty() && !magicLinkEnabled
            val hasDefaultProvider = info.samlProviders?.any { it.isDefaultProvider } ?: false

            when {
                // No other login options available - go to local login
                inactiveAccount || (samlProvidersNotVisible && !info.autoLogin) ||
                        (samlProvidersNotVisible && !hasDefaultProvider && info.autoLogin) ->
                    loginWithLocalCredentials(false)
                // Otherwise continue with the selected login mode
                else -> {
                    // Modes other than these three do nothing here.
                    when (loginMode) {
                        LoginMode.local -> loginWithLocalCredentials(false)
                        LoginMode.saml -> selectSamlProvider(info)
                        LoginMode.magicLinkEmail, LoginMode.magicLinkSms -> loginWithToken(null)
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * GetPerson Service
     *
     * @return the person service used to get the person's info
     */
    private fun getPersonService(): IPersonService {
        return ServiceLocator.Instance.require(IPersonService::class.java)
    }

    /**
     * Logs in with the stored refresh token
     */
    private fun refreshSession(refresh: String) {
        // Passing false to storeAuthToken keeps the stored refresh token as it is. Each onSuccess
        // step is skipped once a step fails, so the error reaches handleLoginError.
        // finishLogin(false) marks the session as resumed rather than a new login.
        authGetter.fetchTokenByRefresh(refresh)
                .onSuccessTask(Continuation<AuthToken, Task<String>> { task -> storeAuthToken(task, false) })
                .onSuccessTask(Continuation<String, Task<Int>> { task -> fetchUserId(task) })
                .onSuccess(Continuation<Int, Any> { resolvePendingToken() })
                .onSuccessTask(Continuation<Any, Task<Widget>> { getTimelineTabWidget() })
                .onSuccess(Continuation<Widget, Any> {
                    finishLogin(false)
                })
                .continueWith(Continuation<Any, AuthToken> { task -> handleLoginError(task) as AuthToken? })
    }

    /**
     * Store the auth token
     */
    private fun storeAuthToken(task: Task<AuthToken>, storeRefreshToken: Boolean): Task<String>? {
        // Returns null for a failed, cancelled or unfinished task. On success it sets the
        // in-memory token, wipes the typed credentials and persists the refresh token and tenant
        // URL before passing on the access token.
        if (task.isFaulted || task.isCancelled || !task.isCompleted) {
            return null
        }
        val token: AuthToken? = task.result
        currentAuthToken = token
        clearLocalCredentials()
        tenantInformationService.getTenantInfo()
        if (token != null) {
            persistSession(token.refreshToken, storeRefreshToken)
            return Task.forResult(token.accessToken)
        }

        return null
    }

    // First we start a 2FA flow to get the security code, then log in with Email + Password
    private fun handleTwoFactorCode(task: Task<String>) {
        // Reads the credentials that loginWithCredentials stored. The password is removed before
        // the outcome is checked, so it is gone on every path.
        val username: String? = secureTokenService.get(TenantInformationService.USERNAME)
        val password: String? = secureTokenService.get(TenantInformationService.PASSWORD)
        secureTokenService.removeToken(TenantInformationService.PASSWORD) // Immediately remove password from storage

        // When we have error or cancelled, go back to username/password screen
        if (task.isCancelled || task.isFaulted) {
            localLoginProvider.dismiss()
            authTokenSource!!.setError(TwoFactorAuthCancelledException())
            loginWithLocalCredentials(false)
            return
        }
        if (!task.isCompleted)
            return
        val twoFaCode = task.result
        loginWithTwoFactorCode(username!!, password!!, twoFaCode!!)
    }

    private fun loginWithTwoFactorCode(username: String, password: String, twoFaCode: String) {
        authGetter.fetchTokenByPasswordAndCode(username, password, twoFaCode)
                .continueWith(Continuation<AuthToken, Any> { task -> completeLogin(task) })
    }

    /**
     * Any fault is reported as LoginCredentialsException. A success hands the token, through
     * authTokenSource, to the password chain waiting on it.
     */
    private fun completeLogin(task: Task<AuthToken>) {
        // If we have an error with the call to authenticate w/ local credentials then dismiss the 2fa modal
        if (task.isFaulted) {
            twoFactorAuthProvider.dismiss()
            authTokenSource!!.setError(LoginCredentialsException()) // This will only be called from the 2fa flow
        } else {
            authTokenSource!!.setResult(task.result)
        }
    }

    /**
     * Get info about a Saml login provider
     */
    private fun requestSamlCredentials() {
        // Shows the login options. The user's pick, or an exception standing for another choice,
        // comes back through handleSamlCredentials.
        loginOptionsProvider.fetchSamlCredentials().continueWith(Continuation<SamlCredentials, Any> { task -> handleSamlCredentials(task) })
    }

    /**
     * With the credentials saved and no refresh token stored, the restarted flow goes through
     * tenant info to selectSamlProvider, which then logs in directly.
     */
    private fun startSamlLogin(credentials: SamlCredentials) {
        loginInProgress = false
        loginMode = LoginMode.saml
        samlCredentials = credentials
        getAccessTokenTask()
    }

    private fun handleSamlCredentials(task: Task<SamlCredentials>) {
        if (task.isFaulted) {
            // The exception type names the option the user picked, and handleLoginException
            // switches to that mode.
            handleLoginException(task.error)
        } else {
            startSamlLogin(task.result!!)
        }
    }

    private fun loginWithToken(token: String?) {
        // Uses the given token if it is non-empty; otherwise it asks the provider to request a
        // magic link in the current mode. The rest of the chain matches the local login chain:
        // exchange the code, flag an invalid token, store the token and save the refresh token.
        val authToken: Task<String?> = if (!token.isNullOrEmpty()) Task.forResult(token) else magicLinksProvider.requestMagicLink(loginMode)
        authToken
            .continueWithTask(Continuation<String?, Task<AuthToken>> { task -> exchangeAuthorizationCode(task) })
            .continueWithTask(Continuation<AuthToken, Task<AuthToken>> { task -> handleInvalidLoginToken(task) })
            .onSuccessTask(Continuation<AuthToken, Task<String>> { task -> storeAuthToken(task, true) })
            .onSuccessTask(Continuation<String, Task<Int>> { task -> fetchUserId(task) })
            .onSuccess(Continuation<Int, Any> { resolvePendingToken() })
            .onSuccessTask(Continuation<Any, Task<Widget>> { getTimelineTabWidget() })
            .onSuccess(Continuation<Widget, Any> { finishLogin(true) })
            .continueWith(Continuation<Any, AuthToken> { task -> handleLoginError(task) as AuthToken? })
    }

    /**
     * Login with local username and password
     */
    private fun loginWithLocalCredentials(needsTwoFactorRegistration: Boolean) {
        // needsTwoFactorRegistration is true only when handleLoginError has seen
        // LoginNeedsRegistrationException. The last continuation handles every failure in the
        // chain.
        localLoginProvider.loadCredentials(needsTwoFactorRegistration)
            .continueWithTask(Continuation<UserCredentials, Task<AuthToken>> { task -> loginWithCredentials(task) })
            .continueWithTask(Continuation<AuthToken, Task<AuthToken>> { task -> handleAuthResult(task) })
            .onSuccessTask(Continuation<AuthToken, Task<String>> { task -> storeAuthToken(task, true) })
            .onSuccessTask(Continuation<String, Task<Int>> { task -> fetchUserId(task) })
            .onSuccess(Continuation<Int, Any> { resolvePendingToken() })
            .onSuccessTask(Continuation<Any, Task<Widget>> { getTimelineTabWidget() })
            .onSuccess(Continuation<Widget, Any> { finishLogin(true) })
            .continueWith(Continuation<Any, Any> { task -> handleLoginError(task) })
    }

    // Handles the password login result, starting the 2FA flow when a code is needed
    private fun handleAuthResult(task: Task<AuthToken>): Task<AuthToken> {
        // A success clears the stored credentials. A registration error also clears them but keeps
        // the error, so handleLoginError can reopen the form in registration mode.
        if (!task.isFaulted) {
            clearLocalCredentials()
            return task
        }
        return if (task.error is LoginNeedsRegistrationException) {
            // Need to Register
            clearLocalCredentials()
            task
        } else if (task.error is LoginNeeds2faCodeException) {
            // Request Two Authentication Code
            if (authTokenSource == null || authTokenSource!!.task.isCompleted) {
                authTokenSource = TaskCompletionSource<AuthToken>()
                twoFactorAuthProvider.getVerificationCode()
                        .continueWith(Continuation<String, Any> { task1 -> handleTwoFactorCode(task1) })
            }
            authTokenSource!!.task
        } else {
            task
        }
    }

    /**
     * The return value only serves as the continuation result.
     */
    private fun finishLogin(newLogin: Boolean): Any? {
        // The database is opened before LoginEvent is posted.
        ServiceLocator.Instance.require(IDatabaseService::class.java).openDatabase()

        // Magic-link logins usually begin outside the app's screens, so MainActivity is brought to
        // the front.
        if (loginMode == LoginMode.magicLinkEmail || loginMode == LoginMode.magicLinkSms) {
            startMainActivity("AuthLogin")
        }

        eventBus.post(LoginEvent())
        twoFactorAuthProvider.dismiss()
        localLoginProvider.dismiss()
        magicLinksProvider.dismiss()

        val newUserId = secureTokenService.get("userId")
        val oldUserId = secureTokenService.get("lastUserId")

        // Example: lastUserId "12" and userId "34" means another user signed in, so the old
        // session state is cleared and MainActivity restarted. If either value is null, nothing is
        // cleared.
        if (oldUserId != null && newUserId != null && oldUserId != newUserId) {
            clearSessionState()
            startMainActivity("AuthLogin")
        }
        secureTokenService.removeToken("lastUserId")
        eventBus.post(SessionTransitionEvent(true))
        // The "touchID" key is stored as "false" for a new login and "true" for a resumed one.
        // Only a resumed session posts BiometricsEvent, and only a new login is tracked.
        if (newLogin) {
            secureTokenService.storeToken("touchID", "false")
            ServiceLocator.Instance.require(IAnalyticsService::class.java).trackLogin(loginMode)
        } else {
            secureTokenService.storeToken("touchID", "true")
            eventBus.post(BiometricsEvent())
        }

        registerPushService()
        return null
    }

    private fun handleAccessTokenResult(task: Task<String>) {
        // Only I/O failures are handled; any other error is ignored here.
        if (TaskHelper.isIoFailure(task)) {
            restoreTenantUrl()
        }
    }

    /**
     * Moves the stored tenantUrl back to tenantUrlDefault and restarts the login flow
     */
    private fun restoreTenantUrl() {
        // Moves the stored tenant URL to tenantUrlDefault, refreshes the tenant and restarts the
        // flow with this same handler attached. Each further I/O failure repeats the cycle.
        val tenantUrl = secureTokenService.get("tenantUrl")
        if (tenantUrl != null) {
            secureTokenService.removeToken("tenantUrl")
            secureTokenService.storeToken("tenantUrlDefault", tenantUrl)
        }

        tenantInformationService.refreshTenant()

        getAccessTokenTask().continueWith(Continuation<String, Any> { task -> handleAccessTokenResult(task) })
    }

    /**
     * Get the oath token from the local credentials
     */
    private fun loginWithCredentials(task: Task<UserCredentials>): Task<AuthToken> {
        // On failure or cancel, the credentials are wiped and the error is passed to
        // handleLoginException, which switches mode if it stands for a user choice. The error is
        // also returned so the chain skips its success steps.
        return if (task.isFaulted || task.isCancelled) {
            clearLocalCredentials()
            if (task.error != null) {
                handleLoginException(task.error!!)
            }
            Task.forError(task.error)
        } else {
            val credentials = task.result
            // Username and password are saved so handleTwoFactorCode can replay them with the
            // code. handleAuthResult and storeAuthToken clear them again.
            secureTokenService.storeToken(TenantInformationService.USERNAME, credentials.username)
            secureTokenService.storeToken(TenantInformationService.PASSWORD,
                            credentials.password)
            authGetter.fetchTokenByPassword(credentials.username!!, credentials.password!!)
        }
    }

    // When we received an Invalid Token we were trying to login with and existing token, now we should go to magic links again
    private fun handleInvalidLoginToken(task: Task<AuthToken>): Task<AuthToken> {
        // The task is returned unchanged, so the error still reaches handleLoginError, which
        // restarts the flow with the magic link login marked as denied.
        if (task.isFaulted && task.error is InvalidLoginTokenException) {
            magicLinksProvider.setLoginDenied(true)
        }
        return task
    }

    /**
     * Exchange the user's login token for an oauth token from the server
     */
    private fun exchangeAuthorizationCode(task: Task<String?>): Task<AuthToken> {
        // Mirrors loginWithCredentials, but has no stored credentials to clear. On success the
        // code is exchanged for an AuthToken.
        return if (task.isFaulted || task.isCancelled) {
            if (task.error != null) {
                handleLoginException(task.error!!)
            }
            Task.forError(task.error)
        } else {
            authGetter.fetchTokenByCode(task.result!!)
        }
    }

    /**
     * Handles the result of a SAML login
     */
    private fun handleSamlLoginResult(task: Task<String>) {
        // On success the result is saved as the refresh token, and persistSession also sets
        // loginInProgress to false. getAccessTokenTask then resumes through refreshSession, and
        // the SAML view is dismissed once that yields a token.
        if (!task.isFaulted && !task.isCancelled) {
            persistSession(task.result, true)
            getAccessTokenTask().onSuccess(Continuation<String, Any> { samlProvider.dismiss() })
        } else if (task.error != null) {
            // Cookies are cleared before switching URL or opening the options, so the next SAML
            // attempt does not reuse the old session.
            if (task.error is ChangeUrlSelectedException || task.error is LoginOptionsSelectedException)
                samlProvider.clearCookies()
            handleLoginException(task.error!!)
        }
    }

    private fun loginWithSamlCredentials() {
        // Without a network, the shared task fails with NoNetworkException before the SAML screen
        // opens.
        if (!authGetter.isNetworkAvailable() ) {
            loginInProgress = false
            accessTokenSource!!.setError(NoNetworkException())
            return
        }
        samlProvider.loginWithSaml(samlCredentials).continueWith(Continuation<String, Any> { task -> handleSamlLoginResult(task) })
    }


    // Navigate to login option given Saml providers
    private fun selectSamlProvider(info: TenantInfo) {
        // Saved credentials take priority. With autoLogin, the first provider flagged as default
        // in the sorted list is used. Otherwise the user picks from the options.
        if (samlCredentials != null) {
            loginWithSamlCredentials()
            return
        }

        if (info.autoLogin) {
            val size: Int = info.samlProviders!!.size
            for (i in 0 until size) {
                if (info.samlProviders!![i].isDefaultProvider) {
                    val id = info.samlProviders!![i].id
                    samlCredentials = SamlCredentials(id)
                    loginWithSamlCredentials()
                    return
                }
            }
        }

        requestSamlCredentials()
    }

    private fun handleLoginException(e: Exception) {
        // Maps user choices, raised as exceptions, to mode switches. Any other exception type is
        // ignored here.
        when (e) {
            is LocalLoginSelectedException -> {
                switchToLocalLogin()
            }
            is ChangeUrlSelectedException -> {
                switchToSamlLogin()
            }
            is MagicLinkEmailException -> {
                switchToMagicLinkEmail()
            }
            is MagicLinkSmsException -> {
                switchToMagicLinkSms()
            }
            is LoginOptionsSelectedException -> {
                provideLoginOptions()
            }
        }
    }

    /**
     * After the reset, getAccessTokenTask starts a new flow. The shared task is reused if it is
     * still pending, so existing callers get the result of the new mode.
     */
    private fun switchToLocalLogin() {
        loginInProgress = false
        loginMode = LoginMode.local
        samlCredentials = null
        getAccessTokenTask()
    }

    private fun switchToSamlLogin() {
        // The tenant is refreshed before the new flow fetches tenant info.
        tenantInformationService.refreshTenant()
        samlCredentials = null
        loginMode = LoginMode.saml
        loginInProgress = false
        getAccessTokenTask()
    }

    private fun switchToMagicLinkEmail() {
        loginMode = LoginMode.magicLinkEmail
        navigateToMagicLink()
    }

    private fun switchToMagicLinkSms() {
        loginMode = LoginMode.magicLinkSms
        navigateToMagicLink()
    }

    /**
     * The mode was set by the caller; the restarted flow reaches loginWithToken(null), which
     * requests a link in that mode.
     */
    private fun navigateToMagicLink() {
        loginInProgress = false
        samlCredentials = null
        getAccessTokenTask()
    }

    private fun provideLoginOptions() {
        requestSamlCredentials()
    }

    private fun persistSession(refreshToken: String?, storeRefreshToken: Boolean) {
        // The refresh token is stored only when asked for and non-empty. refreshSession passes
        // false, so the token it used stays stored.
        if (storeRefreshToken && refreshToken != null && refreshToken.isNotEmpty()) {
            secureTokenService.storeToken("refreshTokenKey", refreshToken)
        }

        // Store the current retrofit url as the tenant url
        val tenantUrl = ServiceLocator.Instance.require(IRetrofitBuilder::class.java).lastTenantUrl
        if (tenantUrl != null && tenantUrl.isNotEmpty()) {
            secureTokenService.storeToken("tenantUrl", tenantUrl)
        }
        // tenantUrlDefault is always removed once a session is saved.
        secureTokenService.removeToken("tenantUrlDefault")

        // Resetting here is what lets the getAccessTokenTask call after a SAML login start a new
        // flow.
        loginInProgress = false
    }

    /**
     * The final continuation of every login chain, and a no-op on success. On failure the shared
     * task is left pending so that waiting callers receive the result of the retry.
     */
    private fun handleLoginError(task: Task<*>): Any? {
        if (task.isFaulted || task.isCancelled) {
            pendingToken = null
            // When login is unauthorized or the token is refused (invalid_grant) reset refresh token
            if (TaskHelper.isUnauthorized(task) || task.error is InvalidLoginTokenException) {
                secureTokenService.removeToken("refreshTokenKey")
                samlProvider.clearCookies()
            }

            // The following exceptions should not switch the login mode as the login
            // process is doing something else such as waiting for user input
            when (task.error) {
                is LocalLoginSelectedException,
                is LoginOptionsSelectedException,
                is TwoFactorAuthCancelledException,
                is ChangeUrlSelectedException,
                is LoginNeeds2faCodeException -> return null
            }

            // The errors above return early because another step already owns the flow, such as a
            // mode switch or a prompt waiting for input. Any other error restarts the login.
            loginInProgress = false

            if (task.error is LoginNeedsRegistrationException) {
                loginWithLocalCredentials(true)
            } else {
                getAccessTokenTask()
            }
        }
        return null
    }

    private fun resolvePendingToken(): Any? {
        // Completes the shared task before the widget fetch and finishLogin run, so callers get
        // the token even if those later steps fail.
        accessTokenSource?.setResult(pendingToken)
        pendingToken = null
        return null
    }

    /**
     * Register push service
     */
    private fun registerPushService() { ServiceLocator.Instance.require(IPushService::class.java).registerPush() }

    private fun fetchUserId(task: Task<String>): Task<Int> {
        // The access token is stashed here for resolvePendingToken.
        pendingToken = task.result

        val userId = secureTokenService.get("userId")
        // A stored id is used as is; otherwise the current person is fetched, and their id is
        // stored as a string and passed on through the completion source.
        if (!userId.isNullOrEmpty()) {
            return Task.forResult(userId.toInt())
        }

        val source = TaskCompletionSource<Int>()
        getPersonService().fetchCurrentPerson().continueWith(Continuation<Person, Any> { taskPerson ->
            when {
                taskPerson.isCancelled -> source.setCancelled()
                taskPerson.isFaulted -> source.setError(taskPerson.error)
                taskPerson.isCompleted -> {
                    val id = taskPerson.result.id
                    secureTokenService.storeToken("userId", "$id")
                    source.setResult(id)
                }
                else -> {}
            }
        })

        return source.task
    }

    /**
     * Get the timeline tab widget
     */
    private fun getTimelineTabWidget(): Task<Widget> {
        return ServiceLocator.Instance
                .require(IWidgetService::class.java)
                .timelineWidget
    }

    private fun startMainActivity(startReason: String) {
        // Does nothing when there is no current activity. The flags reuse an existing MainActivity
        // and drop the activities above it, and StartReason tells it why it was started.
        val activity: Activity = ServiceLocator.Instance.require(IContextService::class.java).currentActivity ?: return
        val newActivity = Intent(activity, MainActivity::class.java)
        newActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        newActivity.putExtra("StartReason", startReason)
        activity.startActivity(newActivity)
    }

    /**
     * Get the current access token
     */
    override fun getAccessToken(): String? {
        // Returns null when no token is in memory and, unlike getAccessTokenTask, never starts a
        // login.
        return currentAuthToken?.accessToken
    }

}
