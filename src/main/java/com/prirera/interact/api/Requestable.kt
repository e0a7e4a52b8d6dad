package com.prirera.interact.api

import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.exceptions.BadTenantException
import com.prirera.interact.exceptions.NoNetworkException
import com.prirera.interact.extensions.continueOnUiWithSuccess
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.TenantInfo
import retrofit2.Call

abstract class Requestable<T> {

    /**
     * When false, only the tenant URL is fetched, and the cached tenant guid is passed along if
     * there is one.
     */
    open val requiredTenantGuid: Boolean
        get() {
            return true
        }

    open val requiresAuthentication: Boolean
        get() {
            return true
        }

    /**
     * Transient keeps these task sources out of the serialised form, since subclasses can
     * themselves be response bodies handled by RetroCallback.
     */
    @Transient
    private var tcs: TaskCompletionSource<T>? = null
    @Transient
    private var tcsApi: TaskCompletionSource<NetworkTuple>? = null

    private val retrofitBuilder: IRetrofitBuilder
        get() = ServiceLocator.Instance.require(IRetrofitBuilder::class.java)

    protected abstract fun getCall(api: INetworkApi, vararg params: String): Call<T>

    /**
     * RetroCallback calls this before delivery on a successful body that is a Requestable, or on
     * each such element of a list body.
     */
    open fun normalise() {}

    /**
     * Returning true delivers the error to the caller's task; false shows the retry popup instead.
     */
    open fun returnExceptionOnError(e : Exception): Boolean { return false }

    private inner class NetworkTuple(val api: INetworkApi, val domain: String)

    /**
     * Start the api process, making sure that we have a valid Retrofit object.
     *
     * @return Task of argument type [NetworkTuple].
     */
    private fun api(): Task<NetworkTuple> {
        /**
         * A pending tcsApi is reused, so calling api() again while tenant data is still loading
         * joins the same task instead of starting a second one.
         */
        if (!isTaskPending(tcsApi)) {
            tcsApi = TaskCompletionSource()
        }

        val tenantService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        if (requiredTenantGuid) {
            val tiTask = tenantService.fetchTenantInfo()

            // carry on when we get a result.
            tiTask.continueWith { onTenantInfoResponse(tiTask) }
        } else {

            val tiTask = tenantService.fetchTenantUrl()
            val tenantInfo = tenantService.tenantInfo
            val tenantGuid = if (tenantInfo?.tenantGuid != null) tenantInfo.tenantGuid else ""

            continueOnUiWithSuccess<String>(tiTask, tcsApi!!) { onTenantUrlResponse(tiTask.result, tenantGuid) }
        }
        return tcsApi!!.task
    }

    private fun onTenantUrlResponse(tenantUrl : String, guid : String) {
        try {
            tcsApi!!.setResult(NetworkTuple(retrofitBuilder.createApiForUrl(tenantUrl, guid), tenantUrl))
        }
        catch (e : IllegalArgumentException) {
            // onGotApi treats BadTenantException as a reason to restart the whole chain through
            // startGet.
            tcsApi!!.setError(BadTenantException())
        }
    }

    private fun onTenantInfoResponse(task: Task<TenantInfo>) {
        if (task.isFaulted) {
            // failed - a tenant error shows the bad tenant dialog, any other failure starts over.
            if (DeviceHelper.isTenantError(task.error)) {
                ServiceLocator.Instance.require(IDialogService::class.java).showBadTenantDialog()
            } else {
                // Calling api() again keeps the still-pending tcsApi, so the continuation already
                // waiting in startGet receives the result of the new fetch.
                api()
            }
        } else if (task.isCancelled) {
            tcsApi!!.setCancelled()
        } else {
            // The domain is kept with the api so onAuthToken can tell whether the base URL changed
            // while a token was being fetched.
            tcsApi!!.setResult(NetworkTuple(retrofitBuilder.createApi(task.result, requiresAuthentication), task.result.apiDomain))
        }
    }

    /**
     * Do the network call with the api provided.
     *
     * @param tuple  [NetworkTuple] containing the api and its domain.
     * @param source [TaskCompletionSource] to deliver results to.
     * @param isRetry is a retry - or the first call.
     */
    private fun doNetworkCall(tuple: NetworkTuple, source: TaskCompletionSource<T>, isRetry: Boolean, vararg params: String) {

        // Only IllegalArgumentException is caught here, and it is delivered to source unchanged.
        try {
            // Check we are online...
            if (!retrofitBuilder.isNetworkAvailable()) {
                val e = NoNetworkException()
                if (returnExceptionOnError(e)) {
                    // this closes everything
                    source.setError(e)
                } else {
                    // The retry from the popup passes isRetry false, so a resumed call still gets
                    // its own token refresh.
                    showRetryPopup(ICallback<T> { doNetworkCall(tuple, source, false, *params) })
                }
                // Returning here issues no call and leaves source pending until the popup callback
                // retries it.
                return
            }

            val authService =
                ServiceLocator.Instance.require(IAuthenticationService::class.java)

            // what would this call net us?
            val call = getCall(tuple.api, *params)

            // When a token is needed and missing, the call built above is held and enqueued only
            // after fetchToken finishes.
            if (requiresAuthentication && !authService.isLoggedIn) {
                val loginTask = authService.getAccessTokenTask()

                // continue with the network call once the token task has finished.
                loginTask.continueWith { onAuthToken(loginTask, tuple, source, isRetry, call, *params); }

            } else {
                // RetroCallback gets onAuthExpiry for auth failures and a non-retry doNetworkCall
                // for the user-driven retry after a server or network error.
                call.enqueue(RetroCallback(source,
                    ICallback<T> { onAuthExpiry(tuple, source, isRetry, *params) },
                    ICallback<T> { doNetworkCall(tuple, source, false, *params) },
                    this))
            }
        } catch (ex: IllegalArgumentException) {
            source.setError(ex)
        }

    }

    /**
     * @param task      [Task] with argument of [String] the token or null - see [IAuthenticationService.isLoggedIn]
     * @param tuple  [NetworkTuple] containing the api and its domain.
     * @param source [TaskCompletionSource] to deliver results to.
     * @param isRetry is a retry - or the first call.
     * @param call      Actual Call to be executed.
     */
    private fun onAuthToken(task: Task<String>, tuple: NetworkTuple, source: TaskCompletionSource<T>, isRetry: Boolean, call : Call<T>, vararg params: String) {

        // Login is done - whether we had a token or not, we may have been called from elsewhere and the domain has been changed to one that does not have the ability to process our current api request.
        if (!StringHelper.isSameText(tuple.domain, retrofitBuilder.getBaseUrl())) {
            // call yourself again with the api to ensure we have a LIVE object.
            startGet(source, *params);
            return
        }

        if (task.isCancelled) {
            source.setCancelled()
            return
        }

        if (task.isFaulted) {
            if (task.error is BadTenantException) {
                // retry from top level with new
                startGet(source, *params)
            } else {
                source.setError(task.error)
            }
            return;
        }

        // This is the call built in doNetworkCall before the token was fetched.
        call.enqueue(RetroCallback(source,
            ICallback<T> { onAuthExpiry(tuple, source, isRetry, *params) },
            ICallback<T> { doNetworkCall(tuple, source, false, *params) },
            this))
    }

    /**
     * @param tuple A [NetworkTuple] object containing the `INetworkApi` object and the Url.
     * @param source       [TaskCompletionSource] to deliver results to.
     * @param isRetry        `true` if this is a retry attempt, `false` if not.
     * @param params Parameters which are passed to `getCall` later.
     */
    private fun onAuthExpiry(tuple: NetworkTuple, source: TaskCompletionSource<T>, isRetry: Boolean, vararg params: String) {
        // Expired session
        val currentTask = source.task
        // The task may already be complete when RetroCallback set a specific login error before
        // calling back. In that case nothing more is done, so the caller sees that error.
        if (!currentTask.isCompleted) {
            // Only one token refresh per call chain. The first auth failure reruns doNetworkCall
            // with isRetry true, and a second failure on that rerun ends in ApiException(401).
            if (!isRetry) {
                doNetworkCall(tuple, source, true, *params)
            } else {
                // The second attempt to acquire a token also resulted in an invalid situation.
                source.setError(ApiException(401))
            }
        }
    }

    /**
     * Get information from the remote server.
     *
     * @param params Arbitrary parameters, which are used in the typical case to provide the Id for a
     * given object.
     * @return [Task] of parameter T type returned when server communication has finished.
     */
    operator fun get(vararg params: String): Task<T> {
        // While a request is pending, further calls return the same task and their params are
        // ignored.
        if (isTaskPending(tcs)) {
            return tcs!!.task
        }
        // A new source is created only after the previous one has completed.
        tcs = TaskCompletionSource()

        // call internal method which can be repeated in the case of an re-issue or a change to the api.
        startGet(tcs!!, *params)

        return tcs!!.task
    }

    /**
     * Start the api chain - and carry on using onGotApi as the callback.
     * @param source Source of output tasks etc.
     * @param params Arbitrary parameters, which are used in the typical case to provide the Id for a
     * given object.
     */
    private fun startGet(source: TaskCompletionSource<T>, vararg params: String) {
        val apiTask = api() ?: return

        // carry on when we get a result.
        apiTask.continueWith { task -> onGotApi(task, source, *params) }
    }

    private fun onGotApi(task: Task<NetworkTuple>, source: TaskCompletionSource<T>, vararg params: String) {
        var doRetry = false
        when {
            task.isFaulted -> {
                // A bad tenant restarts from startGet with the same source, so the task returned
                // by get() is still the one completed.
                if (task.error is BadTenantException) {
                    // retry
                    doRetry = true
                } else {
                    source.setError(task.error)
                }
            }
            task.isCancelled -> source.setCancelled()
            else -> doNetworkCall(task.result, source, false, *params)
        }

        if (doRetry) {
            startGet(source, *params)
        }
    }

    /**
     * Show a popup offering to retry the request.
     */
    fun showRetryPopup(retryCallback: ICallback<T>?) {
        ServiceLocator.Instance.require(IDialogService::class.java)
            .showNoNetworkDialog(allowCancelOnError())
            .continueWith { task -> onDialogButtonPressed(task, retryCallback) }
    }

    open fun allowCancelOnError() : Boolean { return false }

    /**
     * Dialog button clicked action.
     *
     * @param task         [Task] with argument of type `boolean`. `true` if the POSITIVE button was pressed.
     * @param retryCallback Call to make on delivery of the dialog box response.
     */
    private fun onDialogButtonPressed(task: Task<Boolean>, retryCallback: ICallback<T>?) {

        // Declining cancels only when allowCancelOnError is true; otherwise either button retries.
        // The cancelled task is the one created by get().
        if (!task.result && allowCancelOnError()) {
            // Cancel was selected - the retryCallback is not used here.
            if (isTaskPending(tcs)) {
                // Cancel the current source
                tcs!!.setCancelled()
            }
        } else {
            retryCallback?.call()
        }
    }
}
