/*
 * Drives the composer's device media screens in isolation: recording a video in
 * CameraRecordActivity, cropping an image in CropImageActivity, and picking a video from a media
 * store album through Gallery and OpenGallery. DeviceMediaScreens grants permissions before each
 * test and builds a composer directly with Robolectric. Each test builds the next screen from the
 * intent the previous one requested and passes its result back with receiveResult.
 * FileWritingMediaRecorder makes stop leave bytes in the recording file. MediaStoreStandIn answers
 * media store queries from its videos list.
 */
package com.prirera.interact.timeline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.activities.CameraRecordActivity
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.CropImageActivity
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.multipleMediaPicker.OpenGallery
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.media.MediaRecorder
import org.robolectric.shadows.ShadowCameraCharacteristics
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.shadows.ShadowCamcorderProfile
import android.media.CamcorderProfile
import java.io.File

/** The camera and the media store are the device's: Robolectric's camera and a media store cursor stand in. */
/** What the DeviceMedia tests share; each test is a class of its own, so each starts the app in a fresh process. */
abstract class DeviceMediaScreens {
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Base64-encoded PNG bytes, decoded into a file by the crop test.
     */
    protected val png = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4ERCAFTEMLQkASNVaAfP6DR8AAAAASUVORK5CYII="

    /**
     * Runs before each test, so every screen built afterwards sees storage, media, camera and
     * audio permissions as held.
     */
    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Builds the composer in the TimelinePost state through the UI_state extra, without signing in
     * or opening the feed.
     */
    protected fun composer() = Robolectric.buildActivity(ComposerPostTextActivity::class.java,
        Intent(app, ComposerPostTextActivity::class.java).putExtra("UI_state", ComposerPostTextState.TimelinePost.name)).setup().get()

    /**
     * Sends a down event and an up event with the same timestamp, 5 pixels inside the row's
     * top-left corner, to the list rather than to the row. The row's left and top are in the
     * list's coordinates, so a row at (0, 120) is tapped at (5, 125).
     */
    protected fun tap(list: RecyclerView, row: View) {
        val t = SystemClock.uptimeMillis()
        val (x, y) = row.left + 5f to row.top + 5f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }



}

/** The device's media store: answers video queries with [videos] (bucket, display name, path). */
class MediaStoreStandIn : android.content.ContentProvider() {
    /**
     * Shared by all instances and read on each query, so it must be set before the app queries the
     * provider.
     */
    companion object { var videos = listOf<Array<Any>>() }
    override fun onCreate() = true
    /**
     * Every query returns the three columns bucket name, display name and data path, whatever
     * projection is asked for.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA)).apply {
            // When selection arguments are given, rows are kept only if the bucket name equals the
            // first argument. With null arguments, every row is returned.
            videos.filter { args == null || it[0] == args[0] }.forEach { addRow(it) }
        }
    /**
     * No type is reported, and writes change nothing: insert returns null, and delete and update
     * report 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** The device's recorder: Robolectric's, which also leaves a recording in the output file when stopped. */
@Implements(MediaRecorder::class)
class FileWritingMediaRecorder : ShadowMediaRecorder() {
    /**
     * Lets the Robolectric recorder stop first, then writes 1024 zero bytes to outputPath, so a
     * recording file exists afterwards.
     */
    @Implementation
    override fun stop() {
        super.stop()
        File(outputPath).writeBytes(ByteArray(1024))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileWritingMediaRecorder::class])
class RecordVideoTest : DeviceMediaScreens() {
    @Test
    fun recordAVideoForAPost() {
        // Camera 0 is registered as back-facing for the old Camera API, a 720p camcorder profile
        // is added for camera 0, and camera2 characteristics with sensor orientation 90 are added
        // under id "0".
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
            ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 5_000_000, 30, 1280, 720, 3, 128_000, 44_100, 2))
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        val composer = composer()
        composer.findViewById<View>(R.id.post_video_button).performClick()
        val request = shadowOf(composer).nextStartedActivityForResult
        // The composer's requested intent is replayed into a CameraRecordActivity, so the path
        // extra it carries is the one checked below.
        val camera = Robolectric.buildActivity(CameraRecordActivity::class.java, request.intent).setup().get()
        // The same button is clicked twice before the recording is used. Any file left behind
        // comes from FileWritingMediaRecorder's stop.
        camera.findViewById<View>(R.id.recordStopButton).performClick()
        camera.findViewById<View>(R.id.recordStopButton).performClick()
        camera.findViewById<View>(R.id.useButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // A file must exist at the path the composer asked for.
        assertTrue(File(request.intent.getStringExtra("path")!!).exists())
        // The camera's result is relayed to the composer by hand, and the video must then be
        // counted in the document upload list.
        shadowOf(composer).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        assertEquals(1, composer.findViewById<RecyclerView>(R.id.document_upload_layout).adapter!!.itemCount)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileWritingMediaRecorder::class])
class CropImageTest : DeviceMediaScreens() {
    @Test
    fun cropAnImage() {
        // A small PNG is written to the cache directory and handed to the crop screen as a file
        // URI.
        val image = File(app.cacheDir, "photo.png").apply { writeBytes(Base64.decode(png, Base64.DEFAULT)) }
        val crop = Robolectric.buildActivity(CropImageActivity::class.java,
            Intent(app, CropImageActivity::class.java).putExtra("image_uri", Uri.fromFile(image))).setup().get()
        crop.findViewById<View>(R.id.crop_image_ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // The result URI comes from the app's file provider, and its path starts with /cache/.
        // Stripping that prefix maps it back into the cache directory for decoding.
        val uri = shadowOf(crop).resultIntent.data!!
        assertEquals("com.prirera.interact.provider", uri.authority)
        val cropped = BitmapFactory.decodeFile(File(app.cacheDir, uri.path!!.removePrefix("/cache/")).path)
        assertTrue(cropped.width > 0)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileWritingMediaRecorder::class])
class PickVideoTest : DeviceMediaScreens() {
    @Test
    fun pickAVideoFromTheMediaStore() {
        // A 64-byte file at a real path is listed below under the Camera bucket.
        val video = File(app.cacheDir, "holiday.mp4").apply { writeBytes(ByteArray(64)) }
        MediaStoreStandIn.videos = listOf(arrayOf("Camera", "holiday.mp4", video.path))
        // The provider is created under MediaStore.AUTHORITY only after videos has been set.
        Robolectric.buildContentProvider(MediaStoreStandIn::class.java).create(MediaStore.AUTHORITY)
        val composer = composer()
        composer.findViewById<View>(R.id.post_gallery_button).performClick()
        val request = shadowOf(composer).nextStartedActivityForResult
        val gallery = Robolectric.buildActivity(Gallery::class.java, request.intent).setup().get()

        val albums = { gallery.findViewById<RecyclerView>(R.id.recycler_view) }
        // The album row is tapped by dispatching touch events to the list rather than by calling
        // performClick on the row.
        tap(albums(), rowWith(albums, "Camera"))
        val albumRequest = shadowOf(gallery).nextStartedActivityForResult
        val album = Robolectric.buildActivity(OpenGallery::class.java, albumRequest.intent).setup().get()
        // The grid is found by position: it is the first child of the content view's first child.
        val grid = album.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup }.getChildAt(0) as RecyclerView
        rows(grid).first().performClick()
        (album.findViewById<View>(android.R.id.content) as android.view.ViewGroup).let { (it.getChildAt(0) as android.view.ViewGroup).getChildAt(1) }.performClick()

        // The album's result is relayed to the gallery, which must then be finishing. The
        // gallery's own result is then relayed to the composer.
        shadowOf(gallery).receiveResult(albumRequest.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        assertTrue(gallery.isFinishing)
        shadowOf(composer).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        waitFor { composer.findViewById<RecyclerView>(R.id.document_upload_layout).adapter!!.itemCount == 1 }
    }
}
