package com.prirera.interact.analytics

import com.prirera.analytics.interfaces.IAnalyticUserState
import com.prirera.analytics.interfaces.UserStateObserver
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.interfaces.ISecureTokenService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * Tells analytics who the user is: the stored "userId" when an observer is added and after each
 * login or logout (none after a real logout, the new user after a change of user).
 */
class UserStateController : IAnalyticUserState {
    private val observers = arrayListOf<UserStateObserver>()

    override fun addObserver(observer: UserStateObserver) {
        if (observers.isEmpty()) {
            ServiceLocator.Instance.require(Bus::class.java).registerOnUi(this)
        }
        observers.add(observer)
        observer.onUserChanged(currentUserId())
    }

    @Subscribe
    fun onLogin(event: LoginEvent) {
        val userId = currentUserId()
        observers.forEach { it.onUserChanged(userId) }
    }

    @Subscribe
    fun onLogout(event: LogoutEvent) {
        observers.forEach { it.onUserChanged(currentUserId()) }
    }

    private fun currentUserId(): Int? {
        return ServiceLocator.Instance.require(ISecureTokenService::class.java).get("userId")?.toIntOrNull()
    }
}
