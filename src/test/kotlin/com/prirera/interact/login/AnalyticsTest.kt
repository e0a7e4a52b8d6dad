package com.prirera.interact.login

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prirera.interact.R
import com.prirera.interact.TestServer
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
            events = TestServer.server.analyticsReceived().map { JsonParser.parseString(it).asJsonObject }.associateBy { it["EventTypeId"].asInt }
            events.keys.containsAll(listOf(1, 3, 7))
        }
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
