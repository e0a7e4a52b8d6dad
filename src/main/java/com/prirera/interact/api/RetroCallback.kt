package com.prirera.interact.api

import androidx.annotation.VisibleForTesting
import bolts.TaskCompletionSource
import com.google.gson.annotations.SerializedName
import com.prirera.interact.ServiceLocator
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.exceptions.NoNetworkException
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TaskHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.login.magiclinks.InvalidLoginTokenException
import com.prirera.interact.login.twoFactorAuth.exceptions.LoginNeeds2faCodeException
import com.prirera.interact.login.twoFactorAuth.exceptions.LoginNeedsRegistrationException
import java.io.IOException
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback which delivers the result into a [TaskCompletionSource] and handles
 * authentication expiry and retries.
 */
class RetroCallback<T> (
    @param:VisibleForTesting private val tcs: TaskCompletionSource<T>,
    private val authExpiredCallback: ICallback<T>?,
    /**
     * Retry callback. The method called when something goes wrong - and the user has agreed to retry the operation.
     */
    private val retryCallback: ICallback<T>,
    private val requestable: Requestable<T>
): Callback<T> {

    companion object {}

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // returns 2xx
        if (response.isSuccessful) {
            // If object is decorated with our interface - run it
            var body = response.body()
            // A Requestable body, or each Requestable in a list body, is normalised before
            // delivery.
            if (body is Requestable<*>) {
                body.normalise();
            } else if (body is List<*>) {
                for (o in body) {
                    if (o is Requestable<*>) {
                        o.normalise()
                    }
                }
            }

            // A successful response with no body delivers null.
            tcs.setResult(response.body())
        } else {
            // returns 4xx/5xx
            var invalidGrant = false
            var invalid2fa = false
            var needsRegister = false
            if (response.errorBody() != null) {
                try {
                    // string() consumes the error body, so it is read once here; isAuthFailure
                    // later only checks that a body was present.
                    val json = response.errorBody()!!.string()
                    if (isTokenRequest(call)) {
                        val errorBody =
                            StringHelper.fromJson<ErrorBody>(json, ErrorBody::class.java)
                        // Lowercasing with Locale.ENGLISH keeps the match independent of the
                        // device locale.
                        val type = (if (errorBody == null) null else errorBody.error)?.toLowerCase(Locale.ENGLISH)
                        if (type != null && type.isNotEmpty()) {
                            when (type) {
                                "invalid_grant" -> invalidGrant = true
                                "invalid_2fa" -> invalid2fa = true
                                "unregistered_2fa" -> needsRegister = true
                            }
                        }
                    }
                } catch (ex: IOException) {
                    // A body that cannot be read leaves all flags false, so the status code alone
                    // decides.
                    ex.printStackTrace()
                }

            }
            val code = response.code()

            // When a flag is set, the specific error completes tcs first, and onAuthExpiry then
            // sees a completed task and does nothing. With no flag set, it starts the single token
            // retry.
            if (isAuthFailure(call, response) && authExpiredCallback != null) {
                if (needsRegister) {
                    tcs.setError(LoginNeedsRegistrationException())
                } else if (invalid2fa) {
                    tcs.setError(LoginNeeds2faCodeException())
                } else if (invalidGrant) {
                    tcs.setError(InvalidLoginTokenException())
                }
                // This kicks off the login process which will result in a valid-or-invalid outcome being delivered into the TaskCompletionSource<> available at the top of this call.
                authExpiredCallback.call()
            } else if (TaskHelper.isServerErrorCode(code)) {
                // Something went wrong server-side - complain to the user
                val ex = ApiException(code)

                // do we show a dialog box to the user?
                if (!requestable.returnExceptionOnError(ex) && ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn) {
                    // This will resend the network call once a click on the GUI has been given.
                    requestable.showRetryPopup(retryCallback)
                } else {
                    tcs.setError(ex)
                }
                // Server errors are tracked whether or not the popup was shown, with the request
                // URL as the message.
                ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(IOException(call.request().url.toString(), ex))
            } else {
                // All other errors are passed straight back.
                tcs.setError(ApiException(response.code()))
            }
        }
    }

    private fun isTokenRequest(call: Call<T>): Boolean {
        // Matches only when the path is exactly /token.
        return call.request() != null && call.request().url.toUrl().path != null && call.request().url.toUrl().path == "/token"
    }

    private fun isAuthFailure(call: Call<T>, response: Response<T>): Boolean {
        if (response.code() == 401) {
            return true
        }

        if (response.code() == 400 && response.errorBody() != null) {
            if (isTokenRequest(call)) {
                // If we login with a 400 the username or password is incorrect.
                ServiceLocator.Instance.require(IAuthenticationService::class.java).clearRefreshToken()
                return true
            }
        }
        return false
    }

    @Suppress("unused")
    inner class ErrorBody {
        @SerializedName("error")
        val error: String? = null
        @SerializedName("error_description")
        private val error_description: String? = null
    }

    /**
     * Called when a request fails. Main reason for failure is a lack of connectivity etc.
     *
     * @param call Models a network `request`.
     * @param t    The exception - this could be anything.
     */
    override fun onFailure(call: Call<T>, t: Throwable) {

        // Exception subclasses are handled here; other throwables are wrapped and passed back.
        if (t is Exception) {
            val isIoException = TaskHelper.isIoException(t)
            val hasSession =
                ServiceLocator.Instance.require(IAuthenticationService::class.java)
                    .isLoggedIn

            // Without a session, even an I/O failure goes straight to the caller instead of
            // offering a retry.
            if (isIoException && hasSession) {
                val e = NoNetworkException()
                if (requestable.returnExceptionOnError(e)) {
                    tcs.setError(e)
                } else
                    requestable.showRetryPopup(retryCallback)
            } else {
                tcs.setError(t)
            }
        } else {
            tcs.setError(RuntimeException(t))
        }
    }
}
