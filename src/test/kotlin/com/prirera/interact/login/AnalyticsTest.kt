/*
 * Checks the analytics events the app posts to the test server by parsing each received body as
 * JSON and indexing it by EventTypeId. One test signs in and opens the people tab. It then
 * requires the session start, login and tab events to share one session id, person, app name and
 * device fields. The other test signs bob in and expires both of his tokens so that the app
 * returns to the login, then signs alice in. It looks only at events received after that point and
 * expects a tab event that carries her person id.
 */
package com.prirera.interact.login

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun loginStartsASessionAndTheTabsOpenedAreSentInIt() {
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_address_book

        // Event type ids: 1 session start, 3 login, 7 people tab.
        var events = emptyMap<Int, JsonObject>()
        waitFor {
            // associateBy keeps the last event for each type id, so if type 7 arrives twice, only
            // the later one is checked; the list is read again on every poll because more events
            // may still arrive.
            events = TestServer.server.analyticsReceived().map { JsonParser.parseString(it).asJsonObject }.associateBy { it["EventTypeId"].asInt }
            events.keys.containsAll(listOf(1, 3, 7))
        }
        // Destructuring follows the order 1, 3, 7, giving start, login and tab; the wait above
        // ensures none of the three is missing.
        val (start, login, tab) = listOf(1, 3, 7).map { events[it]!! }
        assertEquals("Local", login["Additional"].asString)
        for (event in listOf(start, login, tab)) {
            assertEquals(start["SessionId"], event["SessionId"])
            assertEquals(1, event["PersonId"].asInt)
            assertEquals(main.getString(R.string.app_name), event["AppName"].asString)
            assertTrue(event.toString(), event.has("Timestamp") && event.has("OsVersion") && event.has("DeviceDetails"))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AnalyticsUserSwitchTest {
    @Test
    fun afterAChangeOfUserTheEventsCarryTheNewUser() {
        val screens = Screens().launch()
        screens.signIn("bob", "bob-pass")
        // Bob's session ends on the site; alice signs in on the same device.
        TestServer.server.expireAccessTokens()
        TestServer.server.expireRefreshTokens()
        screens.leaveAndReturn()
        // The count is taken before alice's credentials are sent, so drop(before) skips every
        // event from bob's session.
        val before = TestServer.server.analyticsReceived().size
        screens.submitCredentials("alice", "alice-pass")
        val main = screens.next(MainActivity::class.java) { ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_address_book

        // Event type 7: the people tab, opened by alice.
        lateinit var tab: JsonObject
        waitFor {
            TestServer.server.analyticsReceived().drop(before).map { JsonParser.parseString(it).asJsonObject }
                .firstOrNull { it["EventTypeId"].asInt == 7 }?.also { tab = it } != null
        }
        // The event text is the failure message, and ?.asInt turns a missing PersonId into null,
        // which fails the comparison instead of throwing.
        assertEquals(tab.toString(), 1, tab["PersonId"]?.asInt)
    }
}
