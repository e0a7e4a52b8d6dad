/*
 * Covers the profile picture of the signed-in user's own profile: taking a photo with the camera,
 * cropping and uploading it, removing it, and picking one from the gallery. Activities the app
 * starts inside itself are taken from Screens.next. Intents aimed outside the app collect in
 * screens.external, and the test plays the other side by writing the file or building the result,
 * then handing it back with receiveResult. Each upload is confirmed through sentAfter against the
 * requests logged after a noted count. MediaStoreStandIn is registered under the media store
 * authority, so the gallery path reads a known picture name and known bytes.
 */
package com.prirera.interact.people

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.CropImageActivity
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.signIn
import com.prirera.interact.sentAfter
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyProfileTest {
    /**
     * This is a getter, so each use reads TestServer.server at that moment rather than a value
     * captured when the test object is built.
     */
    private val server get() = TestServer.server


    @Test
    fun myProfileTakesCropsUploadsAndRemovesThePicture() {
        val main = signIn("bob", "bob-pass")
        val screens = Screens()
        // The permissions are granted through the shadow application before the camera flow
        // starts, so permission checks during this run see them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The device keeps its public Pictures folder on its external storage, where the app's file provider looks.
        val storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!
        // External storage is pointed at the parent of the public Pictures folder. The output path
        // named in the camera intent can then be resolved below under that same root.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        main.findViewById<View>(R.id.btn_my_profile).performClick()
        val me = screens.next(MyProfileActivity::class.java)
        waitFor { me.findViewById<TextView>(R.id.myprofile_email_value).text.toString() == "bob@example.com" }
        waitFor { me.findViewById<TextView>(R.id.managerName).text.toString() == "Alice Archer" }

        // Camera: the photo is written where the app asked, then cropped and uploaded.
        me.findViewById<View>(R.id.myprofile_change_profile_image).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.take_picture).performClick()
        // Polls until an intent aimed outside the app has been recorded. screens.next is called on
        // each pass before that check.
        waitFor { screens.next(MyProfileActivity::class.java); screens.external.isNotEmpty() }
        val camera = screens.external.last()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI's path begins with /external/. Stripping that prefix leaves a path
        // relative to the storage root set above, so a path such as /external/Pictures/p.jpg
        // becomes Pictures/p.jpg under storage.
        File(storage, output.path!!.removePrefix("/external/")).outputStream().use {
            // A 64 by 64 bitmap filled with one colour is saved as PNG at the requested location,
            // so the cropper has real image bytes to read.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // No result data is passed. Only the file written at the requested output location carries
        // the photo.
        shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null)
        val crop = screens.next(CropImageActivity::class.java)
        val n = server.requestLog().size
        crop.findViewById<View>(R.id.crop_image_ok).performClick()
        // The crop activity's result is relayed to the profile screen by hand, matched to the
        // intent that started the crop.
        shadowOf(me).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Both the asset upload and the profile-picture PUT must appear among the requests logged
        // after n.
        sentAfter(n, "POST /api/asset/upload/assets")
        sentAfter(n, "PUT /api/people/2/profile-picture")
        // Waits for the spinner to hide, so the remove flow below starts only once the upload has
        // settled.
        waitFor { me.findViewById<View>(R.id.spinnerLayout).visibility == View.GONE }

        // Remove: confirmed in a dialog, the picture goes back to none.
        val m = server.requestLog().size
        me.findViewById<View>(R.id.myprofile_change_profile_image).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.remove_picture).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The removal's PUT is told apart by a body that contains "0" in quotes.
        assertTrue(sentAfter(m, "PUT /api/people/2/profile-picture").contains("\"0\""))
    }
}

/** The device's media store, as a gallery app hands on the picture picked: its name and its bytes. */
class MediaStoreStandIn : ContentProvider() {
    /**
     * Returning true reports that the provider loaded. Every method below answers all URIs the
     * same way.
     */
    override fun onCreate() = true
    /**
     * Any query, whatever its URI, projection or selection, gets one row with only a display name
     * column holding beach.png.
     */
    override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("beach.png")) }
    /**
     * Every open returns the same temporary file read-only, whatever URI or mode is asked for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/png"
    /**
     * Writes change nothing: insert returns null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Written once, when the companion object is first used: a 64 by 64 PNG of one colour in a
         * temporary file, so the picked picture has real bytes.
         */
        val picture: File = File.createTempFile("beach", ".png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF33AA66.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class MyProfileGalleryTest {
    @Test
    fun myProfilePicksAPictureFromTheGalleryCropsAndUploadsIt() {
        val main = signIn("bob", "bob-pass")
        val screens = Screens()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        main.findViewById<View>(R.id.btn_my_profile).performClick()
        val me = screens.next(MyProfileActivity::class.java)
        waitFor { me.findViewById<TextView>(R.id.myprofile_email_value).text.toString() == "bob@example.com" }

        me.findViewById<View>(R.id.myprofile_change_profile_image).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.select_picture).performClick()
        // Polls until the pick intent aimed outside the app has been recorded. screens.next runs
        // on each pass before that check.
        waitFor { screens.next(MyProfileActivity::class.java); screens.external.isNotEmpty() }
        val gallery = screens.external.last()
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // A media store URI is returned as the pick. Its trailing number is never looked up,
        // because the provider answers every URI alike.
        shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val crop = screens.next(CropImageActivity::class.java)
        val n = TestServer.server.requestLog().size
        crop.findViewById<View>(R.id.crop_image_ok).performClick()
        // The crop result is relayed to the profile screen by hand, matched to the intent that
        // started the crop.
        shadowOf(me).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Both requests are polled for rather than asserted once, and both must come after n.
        waitFor { TestServer.server.requestLog().drop(n).any { it.startsWith("POST /api/asset/upload/assets") } }
        waitFor { TestServer.server.requestLog().drop(n).any { it.startsWith("PUT /api/people/2/profile-picture") } }
    }
}
