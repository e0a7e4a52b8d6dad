/*
 * Checks that an award can be given from another person's profile and that the right request
 * reaches the server. The test signs in, opens person 2's profile, taps the give-awards entry,
 * enters a reason and submits. Screens hands back each activity as it starts, and waitFor polls
 * until the UI or the request log catches up. TestServer's request log is counted just before the
 * submit, so only the traffic from the submit is searched.
 */
package com.prirera.interact.people

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.GiveAwardsActivity
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AwardsTest {
    @Test
    fun giveAnAwardFromAProfile() {
        val main = signIn()
        val screens = Screens()
        EventHandler.openPersonProfile(2, main)
        val profile = screens.next(PersonProfileActivity::class.java)
        waitFor { profile.findViewById<View>(R.id.person_give_awards_layout).isShown }
        profile.findViewById<View>(R.id.person_give_awards_layout).performClick()
        val give = screens.next(GiveAwardsActivity::class.java)
        waitFor { give.findViewById<TextView>(R.id.person_name).text.toString() == "Bob Baker" }
        val header = give.findViewById<TextView>(R.id.header_number_awards_to_give).text.toString()
        give.findViewById<EditText>(R.id.text_reason_for_award).setText("Great photos for the news")
        // Requests already logged are counted so the search below skips them. For example, if 12
        // requests came before, drop(12) leaves only those made by the submit.
        val n = TestServer.server.requestLog().size
        give.findViewById<View>(R.id.button_give_awards).performClick()
        waitFor { give.isFinishing }
        val sent = TestServer.server.requestLog().drop(n).first { it.startsWith("PUT /api/people/2/reward/award") }
        // The PUT body must carry an amount of 3 and the typed reason. The body is also the
        // assertion message, so it is printed when the check fails.
        assertTrue(sent, sent.contains("\"Amount\":3") && sent.contains("Great photos for the news"))
        assertEquals(give.getString(R.string.award_successful), ShadowToast.getTextOfLatestToast())
        // The header was read before submitting. The pattern accepts any whole number of points,
        // so the test does not depend on the starting balance.
        assertTrue(header, Regex("You have \\d+ Points\\(s\\) to give").matches(header))
        // This is checked over the whole log, not only after the submit, so a stats request for
        // person 1 made at any point in the run satisfies it.
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /api/people/1/reward/stats") })
    }
}
