package com.prirera.interact.services

import bolts.Task
import bolts.TaskCompletionSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.prirera.interact.ServiceLocator
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.IPushService
import com.prirera.interact.pushnotifications.model.PushRegistration

/**
 * Registers and unregisters this device for push. The stored push token is compared against the
 * token.
 */
class PushService : IPushService {

    private var unregisterTcs: TaskCompletionSource<Boolean>? = null
    private val databaseService: IDatabaseService = ServiceLocator.Instance.require(IDatabaseService::class.java)

    override fun unregisterPush(): Task<Boolean>? {
        // A pending unregister is reused by later callers. A new source is made only once the last
        // one has completed.
        if (unregisterTcs == null || unregisterTcs!!.task.isCompleted) {
            unregisterTcs = TaskCompletionSource<Boolean>()
        } else {
            return unregisterTcs!!.task
        }

        // If we are not registered, then go ahead, and stop pretty quickly now.
        val storedToken = databaseService.pushToken
        // With a blank token there is nothing registered, so the task completes with true and no
        // request is sent.
        if (!StringHelper.isBlank(storedToken)) {
            val reg = PushRegistration(storedToken, false)
            reg.get().continueWith({ task ->
                val error = task.error

                val success = !task.isFaulted
                // A 404 or 405 means the server no longer has this registration. That still counts
                // as unregistered, so the local cleanup runs.
                val gone = error is ApiException && isRegistrationGone(error.statusCode)

                if (success || gone) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("global")
                    databaseService.clearPushToken()
                    unregisterTcs!!.setResult(true)
                } else {
                    unregisterTcs!!.setError(error)
                }
            })
        } else {
            unregisterTcs!!.setResult(true)
        }

        return unregisterTcs!!.task
    }

    override fun registerPush() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }
            val token = task.result!!.token
            registerToken(token)
        })
    }

    override fun registerToken(newToken: String) {

        // Don't register if the token is the same as the last
        val storedToken = databaseService.pushToken

        if (StringHelper.isSameText(newToken, storedToken)) {
            return
        }

        val reg = PushRegistration(newToken, true)
        reg.get().continueWith({ task ->

            if (!task.isFaulted) {
                FirebaseMessaging.getInstance().subscribeToTopic("global")
                databaseService.storePushToken(newToken)
            } else {
                val retryable = task.error is ApiException
            }
        })
    }

    /**
     * Example: 404 → true, 405 → true, 500 → false.
     */
    private fun isRegistrationGone(code: Int): Boolean = code == 404 || code == 405

    companion object
}
