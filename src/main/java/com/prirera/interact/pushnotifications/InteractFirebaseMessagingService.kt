/*
 * Handles incoming Firebase push messages and refreshed tokens. A message is acted on only when
 * the user is logged in and its data has a "message" entry. In that case the app badge is
 * incremented, a notification is shown with the app's title, and a PushReceivedEvent is posted on
 * the main thread. A refreshed token is registered with the push service only when the database is
 * open and the token differs from the one already stored.
 */
package com.prirera.interact.pushnotifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.PushReceivedEvent
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.ThreadHelper
import com.prirera.interact.interfaces.IAppBadgeService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.INotificationService
import com.prirera.interact.interfaces.IPushService
import com.squareup.otto.Bus

class InteractFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        if(!ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn)
        {
            return
        }

        // A message with no "message" data key is ignored entirely, including the badge.
        val text = message.data.get("message")

        if(text != null)
        {
            ServiceLocator.Instance.require(IAppBadgeService::class.java).incrementBadge()
            ServiceLocator.Instance.require(INotificationService::class.java).showNotification(this, getString(R.string.notification_title), text)

            // Posting is wrapped in runOnMainThread so subscribers receive the event on the main
            // thread.
            ThreadHelper.runOnMainThread({
                ServiceLocator.Instance.require(Bus::class.java).post(PushReceivedEvent())
            })
        }
    }

    override fun onNewToken(newToken: String) {
        ThreadHelper.runOnMainThread({
            val databaseService = ServiceLocator.Instance.require(IDatabaseService::class.java)

            // The token is acted on only while the database is open; otherwise it is ignored.
            if(databaseService.isDatabaseOpen()){
                // A token equal to the stored one causes no registration request.
                if(StringHelper.isSameText(newToken, databaseService.getPushToken())){
                    return@runOnMainThread
                }

                ServiceLocator.Instance.require(IPushService::class.java).registerToken(newToken)
            }
        })
    }
}
