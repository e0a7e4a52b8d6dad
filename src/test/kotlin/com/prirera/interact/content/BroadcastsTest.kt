/*
 * Signs in with the second test account and follows two broadcasts: a blocking dialog that leads
 * to an acknowledgement screen, and a banner on the notifications tab that is dismissed. The
 * dialog is found through Robolectric's record of the latest dialog. The banner's read record is
 * checked through the database service from ServiceLocator. The test ends once the acknowledgement
 * has reached the server, the screen is finishing, and the dialog is no longer showing.
 */
package com.prirera.interact.content

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.BroadcastsAcknowledgeActivity
import com.prirera.interact.broadcasts.blockingnotifications.BlockingBroadcastDialog
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BroadcastsTest {
    @Test
    fun blockingDialogLeadsToAcknowledgeScreenAndBannerIsDismissed() {
        val main = signIn("bob", "bob-pass")
        lateinit var dialog: BlockingBroadcastDialog
        // as? yields null while the latest dialog is missing or of another type. dialog is
        // assigned only once a BlockingBroadcastDialog is found, and the wait goes on until it is
        // showing.
        waitFor { (ShadowDialog.getLatestDialog() as? BlockingBroadcastDialog)?.also { dialog = it }?.isShowing == true }
        waitFor { dialog.findViewById<TextView>(R.id.title_text).text.toString() == "System maintenance" }

        // The banner sits above the notifications; dismissing it keeps a read record on the device.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_notifications
        val list = main.findViewById<RecyclerView>(R.id.notification_recycler_view)
        waitFor { list.row("Welcome week") != null }
        list.row("Welcome week")!!.findViewById<View>(R.id.broadcastAlertDismissButton).performClick()
        // The banner row must leave the list once its dismiss button is tapped.
        waitFor { list.row("Welcome week") == null }
        val records = ServiceLocator.Instance.require(IDatabaseService::class.java).broadcastReadRecords
        // Exactly one read record is expected, with id 2 and type 2.
        assertEquals(listOf(2 to 2), records.map { it.id to it.type })

        // The blocking broadcast links to a page that must be acknowledged.
        dialog.findViewById<Button>(R.id.broadcast_action_button).performClick()
        val ack = Screens().next(BroadcastsAcknowledgeActivity::class.java)
        waitFor { ack.findViewById<TextView>(R.id.broadcast_title).text.toString() == "System maintenance" }
        val button = ack.findViewById<Button>(R.id.broadcast_ack_button)
        // The acknowledge button stays disabled until the checkbox is ticked.
        assertFalse(button.isEnabled)
        ack.findViewById<CheckBox>(R.id.broadcast_checkbox).performClick()
        assertTrue(button.isEnabled)
        button.performClick()
        // While the acknowledgement is on its way a second tap sends nothing.
        assertFalse(button.isEnabled)
        waitFor { TestServer.server.requestLog().any { it.startsWith("POST /api/broadcasts/1/page/acknowledge") } }
        waitFor { ack.isFinishing && !dialog.isShowing }
    }
}
