/*
 * Composes a timeline post with text, a photo and a text document, posts it, and checks the
 * request that reaches the server. The file picker is answered with a result whose ClipData holds
 * both file URIs, and the composer must sort them into its image list and its document list. After
 * posting, the post is shown in the feed while no post request has gone out. The request is only
 * expected after runEnqueuedWork has run.
 */
package com.prirera.interact.timeline

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.sentAfter
import com.prirera.interact.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class ComposerTest {
    /**
     * Base64-encoded PNG bytes, decoded into a file below.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4ERCAFTEMLQkASNVaAfP6DR8AAAAASUVORK5CYII="

    @Test
    fun postTextWithAPhotoAndADocument() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA)
        val main = signIn()
        val feed = openTimelineTab(main)
        val composer = openComposer(feed)

        type(composer.findViewById<EditText>(R.id.post_timeline_text), "Picnic friday with Bob")

        // a photo and a document from the file picker
        val photo = File(app.cacheDir, "picnic.png").apply { writeBytes(Base64.decode(png, Base64.DEFAULT)) }
        val doc = File(app.cacheDir, "menu.txt").apply { writeText("Sandwiches") }
        composer.findViewById<View>(R.id.post_attachment_button).performClick()
        val picker = shadowOf(composer).nextStartedActivityForResult
        // The result is the picker's answer. newRawUri starts the ClipData with the photo and
        // addItem appends the document, giving two items in one result.
        shadowOf(composer).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri("", Uri.fromFile(photo)).apply { addItem(ClipData.Item(Uri.fromFile(doc))) }
        })
        // Each file must land in its own list: the photo among images and videos, the menu among
        // documents.
        assertTrue(composer.findViewById<RecyclerView>(R.id.image_video_upload_layout).adapter!!.itemCount == 1)
        assertTrue(composer.findViewById<RecyclerView>(R.id.document_upload_layout).adapter!!.itemCount == 1)

        val before = TestServer.server.requestLog().size
        composer.findViewById<View>(R.id.post_button).performClick()
        // the preview is in the feed before the server has the post
        rowWith({ feed }, "Picnic friday with")
        // The prefix also matches /api/timelinev2, so no post request of either kind may have been
        // sent yet.
        assertTrue(TestServer.server.requestLog().drop(before).none { it.startsWith("POST /api/timeline") })

        runEnqueuedWork()
        val sent = sentAfter(before, "POST /api/timelinev2")
        // The body must contain the typed text and both file names. It is printed if the check
        // fails.
        assertTrue(sent, "Picnic friday with Bob" in sent && "picnic.png" in sent && "menu.txt" in sent)
    }
}
