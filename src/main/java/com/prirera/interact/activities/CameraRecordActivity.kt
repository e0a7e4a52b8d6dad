/*
 * Records a video with the legacy Camera API into a path passed in the intent, then plays it back
 * in a loop so the user can keep it or record again. onCreate wires the buttons and preview view,
 * and startPreview runs once the preview surface exists: it opens the camera, picks a camcorder
 * profile and sizes the preview. toggleRecording starts MediaRecorder through prepareRecorder and
 * watches the output file with a FileObserver to drive the size display. Stopping by hand,
 * reaching the size limit, or pausing mid-recording stops the recorder and releases the camera;
 * playback then shows at once, or on the next resume through playbackReady. Use returns RESULT_OK
 * with an empty Intent, while redo and back delete the file and, after confirmation, may recreate
 * the activity.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.FileObserver
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.ThreadHelper
import com.prirera.interact.services.IAccessibilityService

import kotlinx.android.synthetic.main.activity_record_video.*

import java.io.IOException
import kotlin.math.max
import kotlin.math.min

/**
 * Holds one Camera and at most one MediaRecorder at a time; recording, playbackReady and
 * sizeLimitReached carry state between button handlers, lifecycle callbacks, the recorder's info
 * listener and the file observer.
 */
class CameraRecordActivity : BaseActivity() {
    private var mediaRecorder: MediaRecorder? = null
    private var camera: Camera? = null
    private var cameraParameters: Camera.Parameters? = null
    /**
     * Starts at 0 and serves as the Camera.open index, the CamcorderProfile camera id and, as a
     * string, the CameraManager id; switchCamera compares it with the CAMERA_FACING constants.
     */
    private var cameraPosition: Int = 0
    private var flashOn: Boolean = false
    private lateinit var cameraManager: CameraManager
    private var camcorderProfile: CamcorderProfile? = null
    private var maxFileSizeMb: Int = 0
    /**
     * Degrees written by setCameraDisplayOrientation; showPlaybackUi compares it with the recorded
     * video's rotation metadata.
     */
    private var displayOrientation: Int = 0
    private var recording: Boolean = false
    /**
     * Set when a recording is stopped in the background or playback is shown, so onResume shows
     * playback instead of restarting the preview.
     */
    private var playbackReady: Boolean = false
    /**
     * Once set by the max-size info listener, the file observer stops overwriting the final size
     * display.
     */
    private var sizeLimitReached: Boolean = false
    private lateinit var videoUri: Uri
    private lateinit var filePath: String
    private var fileObserver: FileObserver? = null
    private val tag = CameraRecordActivity::class.java.simpleName
    private val accessibilityService: IAccessibilityService =
        ServiceLocator.Instance.require(IAccessibilityService::class.java)
    /**
     * The progress bar counts one step per 1024 bytes: its max is maxFileSizeMb * 1024 and its
     * progress is the file size / 1024, so a 2048-byte file gives progress 2.
     */
    private val bytesPerProgressStep = 1024

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This limit feeds the label, the progress max, the recorder's max file size and the
        // free-space check in toggleRecording.
        maxFileSizeMb = resources.getInteger(R.integer.maxTimelineUploadSizeMb)
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // A missing path is logged and replaced by an empty string rather than failing here.
        filePath = intent.getStringExtra("path") ?: run {
            Log.w(tag, "Intent Extra 'PATH' was null in onCreate ")
            ""
        }
        // showPlaybackUi reads metadata from this URI and plays it, while the recorder writes to
        // filePath.
        videoUri = Uri.parse(intent.getStringExtra("uri"))

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_record_video)

        // The label uses megabytesToBytes, whose multiplier depends on the API level.
        maxFileSizeTextView.text = FilesHelper.formatShortFileSize(megabytesToBytes(maxFileSizeMb.toLong()))

        recordStopButton.setOnClickListener {
            toggleRecording()
        }

        switchCameraButton.setOnClickListener {
            switchCamera()
        }

        flashButton.setOnClickListener {
            toggleFlash()
        }

        cancelButton.setOnClickListener {
            finish()
        }

        redoButton.setOnClickListener {
            // Redo asks for confirmation first; only the popup's callback deletes the file and
            // recreates the activity.
            PopupHelper.showMessage(this, resources.getString(R.string.dialog_add_timeline_video_on_back)) {
                discardAndRecreate()
            }
        }

        useButton.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        // The preview cannot start before this surface exists, because startPreview hands
        // recordVideoTextureView.surfaceTexture to the camera.
        recordVideoTextureView.apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureSizeChanged(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int,
                ) {
                }

                override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                    return true
                }

                override fun onSurfaceTextureAvailable(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int,
                ) {
                    startPreview()
                }
            }
        }

        playbackTextureView.apply {
            // The playback view gets its own listener, which starts a MediaPlayer when its surface
            // becomes available; showPlaybackUi gives it the URI.
            surfaceTextureListener = VideoPlaybackTextureListener(this@CameraRecordActivity)
        }

        sizeProgress.max = (maxFileSizeMb * bytesPerProgressStep)
        currentSize.text = "0"
    }

    /**
     * Pausing mid-recording stops with background = true, which only sets playbackReady so the
     * playback UI appears in onResume.
     */
    override fun onPause() {
        super.onPause()
        if (this.recording) {
            stopRecording(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // After a recording exists, resuming shows playback; otherwise the camera is reopened and
        // previewed again.
        if (playbackReady) {
            showPlaybackUi()
        } else {
            startPreview()
        }
    }

    /**
     * The camera is released whenever the activity stops; startPreview reopens it through
     * openCamera.
     */
    override fun onStop() {
        super.onStop()
        releaseCamera()
    }

    override fun onBackPressed() {
        // While recording, a confirmed back deletes the file and finishes; while playback is shown
        // (use button visible) it discards and recreates; otherwise it simply finishes.
        when {
            recording -> PopupHelper.showMessage(
                this,
                resources.getString(R.string.dialog_add_timeline_video_on_back)
            ) {
                FilesHelper.deleteFile(filePath)
                finish()
            }
            useButton.visibility == View.VISIBLE -> PopupHelper.showMessage(
                this,
                resources.getString(R.string.dialog_add_timeline_video_on_back)
            ) {
                discardAndRecreate()
            }
            else -> finish()
        }
    }

    /**
     * Prefers a 720p profile, then 480p, then QUALITY_HIGH; if none exists, camcorderProfile keeps
     * its earlier value. It then opens the camera, sets display orientation, sizes the preview
     * view, picks continuous video focus when supported, matches the preview size to the profile
     * and starts the preview. An IOException while attaching the texture shows the
     * camera-unavailable popup.
     */
    fun startPreview() {
        playbackTextureView.visibility = View.GONE

        when {
            CamcorderProfile.hasProfile(cameraPosition, CamcorderProfile.QUALITY_720P) ->
                camcorderProfile = CamcorderProfile.get(cameraPosition, CamcorderProfile.QUALITY_720P)
            CamcorderProfile.hasProfile(cameraPosition, CamcorderProfile.QUALITY_480P) ->
                camcorderProfile = CamcorderProfile.get(cameraPosition, CamcorderProfile.QUALITY_480P)
            CamcorderProfile.hasProfile(cameraPosition, CamcorderProfile.QUALITY_HIGH) ->
                camcorderProfile = CamcorderProfile.get(cameraPosition, CamcorderProfile.QUALITY_HIGH)
        }

        openCamera()
        setCameraDisplayOrientation(this, cameraPosition, camera as Camera)
        cameraParameters = camera?.parameters

        // set Camera parameters

        val localPreviewHeight = windowManager.defaultDisplay.let {
            val displayMetrics = DisplayMetrics()
            it.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }

        // The view fills the display height and takes its width from the profile aspect ratio:
        // 1280x720 on a 1920-pixel-high display gives 1920 / 1.777 = 1080.
        val width = (localPreviewHeight / (camcorderProfile!!.videoFrameWidth / camcorderProfile!!.videoFrameHeight.toFloat())).toInt()
        val layoutParams: ViewGroup.LayoutParams = camera_view.layoutParams
        layoutParams.width = width
        layoutParams.height = localPreviewHeight
        camera_view.layoutParams = layoutParams
        camera_view.requestLayout()

        // Overrides the profile's bit rate with width * 2 * height bits per second, so 1280x720
        // gives 1,843,200; prepareRecorder later applies the profile with this value.
        camcorderProfile?.videoBitRate = (camcorderProfile!!.videoFrameWidth * 2) * camcorderProfile!!.videoFrameHeight

        // Scans each supported focus mode; when one contains the continuous-video mode, the
        // recording hint and that focus mode are set.
        cameraParameters?.supportedFocusModes?.apply {
            for (focusMode: String in this) {
                if (focusMode.contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    )
                ) {
                    cameraParameters?.setRecordingHint(true)
                    cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                }
            }
        }
        cameraParameters?.setPreviewSize(camcorderProfile!!.videoFrameWidth, camcorderProfile!!.videoFrameHeight)

        // Changes to a Camera.Parameters object take effect only once written back with
        // setParameters.
        camera?.parameters = cameraParameters

        try {
            camera?.setPreviewTexture(recordVideoTextureView.surfaceTexture)
            camera?.startPreview()
        } catch (e: IOException) {
            PopupHelper.showMessage(
                this,
                resources.getString(R.string.dialog_add_timeline_video_camera_unavailable)
            )
        }
    }

    /**
     * The order is required by the Camera and MediaRecorder APIs: the camera is unlocked before
     * setCamera, and sources are set before setProfile. Output file and size limit are set before
     * prepare. On a prepare failure it resets the recorder, shows a popup and returns false.
     */
    private fun prepareRecorder(): Boolean {
        mediaRecorder = MediaRecorder()

        camera?.unlock()

        mediaRecorder?.apply {
            setCamera(camera)
            setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            setVideoSource(MediaRecorder.VideoSource.CAMERA)

            setProfile(camcorderProfile)

            try {
                // The orientation hint comes from the camera2 sensor orientation of the same
                // camera id; if that lookup throws CameraAccessException, 90 is used.
                val camChar = cameraManager.getCameraCharacteristics(cameraPosition.toString())
                setOrientationHint(camChar.get(CameraCharacteristics.SENSOR_ORIENTATION)!!)
            } catch (ex: CameraAccessException) {
                setOrientationHint(90)
                ex.printStackTrace()
            }

            setOutputFile(filePath)
            // The limit here is maxFileSizeMb times the bytesIn1Mb resource, the same product
            // toggleRecording checks against free space.
            setMaxFileSize((maxFileSizeMb * resources.getInteger(R.integer.bytesIn1Mb)).toLong())

            // On reaching the size limit, the display is filled to its maximum and keep-screen-on
            // is cleared. The recording is then stopped with playback shown immediately.
            setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    sizeLimitReached = true
                    currentSize.text = maxFileSizeMb.toString()
                    sizeProgress.progress = (maxFileSizeMb * bytesPerProgressStep)
                    recording = false
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    stopRecording(false)
                }
            }
        }

        try {
            mediaRecorder?.prepare()
        } catch (e: IllegalStateException) {
            resetRecorder()
            PopupHelper.showMessage(
                this,
                resources.getString(R.string.dialog_add_timeline_video_not_playable)
            )
            return false
        } catch (e: IOException) {
            resetRecorder()
            PopupHelper.showMessage(
                this,
                resources.getString(R.string.dialog_add_timeline_video_not_playable)
            )
            return false
        }

        return true
    }

    /**
     * The recording flag stays false here and is set by toggleRecording. The record button is
     * disabled after start until the file observer reports the first write.
     */
    private fun startRecording() {
        recording = false
        if (prepareRecorder()) {
            mediaRecorder?.start()
            setRecordButtonEnabled(false)
        } else {
            resetRecorder()
        }
    }

    /**
     * The observer stops first so no size update runs after the recorder is gone.
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, which sets
     * stopFailed. The recorder is reset and the camera released in both cases.
     */
    private fun stopRecording(background: Boolean) {
        fileObserver?.stopWatching()
        fileObserver = null

        var stopFailed = false
        try {
            mediaRecorder?.stop()
        } catch (stopException: RuntimeException) {
            stopFailed = true
        }
        resetRecorder()
        releaseCamera()

        // A failed stop leaves no usable file, so it is discarded and recording starts over.
        if (stopFailed) {
            discardAndRecreate()
            return
        }

        // Background stops only mark playback as ready, since the UI is not visible to update.
        if (background) {
            playbackReady = true
        } else {
            showPlaybackUi()
        }
    }

    /**
     * The camera is relocked only when a recorder existed, matching the unlock in prepareRecorder.
     * The record button is re-enabled and the flash button shown if supported, even with no
     * recorder.
     */
    private fun resetRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder?.reset()
            mediaRecorder?.release()
            mediaRecorder = null
            camera?.lock()
        }
        setRecordButtonEnabled(true)
        if (hasFlashMode()) {
            showFlashButton()
        }
    }

    /**
     * Swaps the recording controls for redo and use. It then reads the recorded rotation and turns
     * the playback view when the video and display orientations differ by a quarter turn.
     */
    private fun showPlaybackUi() {
        recordStopButton.visibility = View.INVISIBLE
        setRecordButtonEnabled(false)
        cancelButton.visibility = View.GONE
        bottomUIbackground.visibility = View.VISIBLE
        switchCameraButton.visibility = View.GONE
        redoButton.visibility = View.VISIBLE
        redoButton.isEnabled = true
        useButton.visibility = View.VISIBLE
        useButton.isEnabled = true

        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(this, videoUri)
        val orientation: Int = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
        metaRetriever.release()

        // For video rotation 270 and display orientation 0 the difference is 270, so the view is
        // rotated. For 90 and 90 it is 0 and nothing changes.
        val difference = max(orientation, displayOrientation) - min(orientation, displayOrientation)

        if (difference == 90 || difference == 270) {
            playbackTextureView.rotation = difference.toFloat()

            // Width and height are swapped from the preview view so the rotated view covers the
            // same area.
            playbackTextureView.layoutParams.width = recordVideoTextureView.height
            playbackTextureView.layoutParams.height = recordVideoTextureView.width
            playbackTextureView.forceLayout()
        }

        (playbackTextureView.surfaceTextureListener as VideoPlaybackTextureListener).setPlaybackUri(videoUri)
        // The view becomes visible only after its listener holds the URI, which the surface
        // callback reads when starting playback.
        playbackTextureView.visibility = View.VISIBLE
        playbackReady = true
    }

    private fun toggleRecording() {
        // Usable external space must exceed the full size limit before recording starts; otherwise
        // only a popup is shown.
        if (FilesHelper.getExternalUsableSpace(applicationContext) <= (maxFileSizeMb * resources.getInteger(R.integer.bytesIn1Mb))) {
            PopupHelper.showMessage(this, resources.getString(R.string.dialog_add_timeline_video_not_enough_space))
        } else {
            if (!recording) {
                startRecording()
                // A null recorder means preparation failed, so the UI stays in its preview state.
                if (mediaRecorder == null) {
                    return
                }
                bottomUIbackground.visibility = View.INVISIBLE
                cancelButton.visibility = View.GONE
                switchCameraButton.visibility = View.GONE
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                recording = true

                // Updates the size display whenever the recorded file is modified
                @Suppress("DEPRECATION")
                fileObserver = object : FileObserver(filePath, FileObserver.MODIFY) {
                    // FileObserver delivers events on its own thread, so all view updates are
                    // posted to the main thread.
                    override fun onEvent(event: Int, path: String?) {
                        if (event and MODIFY > 0) {
                            ThreadHelper.runOnMainThread {
                                if (!sizeLimitReached) {
                                    // Progress counts 1024-byte steps, so 3,500,000 bytes gives
                                    // 3418. The text shows the size divided by the bytesIn1Mb
                                    // resource, rounded.
                                    val progress = Math.round(
                                        FilesHelper.getFileSize(filePath)
                                            .toFloat() / bytesPerProgressStep
                                    )

                                    currentSize.text =
                                        Math.round(
                                            FilesHelper.getFileSize(filePath)
                                                .toFloat() / resources.getInteger(
                                                R.integer.bytesIn1Mb
                                            )
                                        )
                                            .toString()
                                    sizeProgress.progress = progress
                                }

                                // Each write re-enables the record button, so stopping becomes
                                // possible once data has reached the file.
                                setRecordButtonEnabled(true)
                            }
                        }
                    }
                }

                fileObserver?.startWatching()

                // The button turns into a stop button but stays disabled until the observer's
                // first event.
                recordStopButton.setImageResource(R.drawable.ic_camera_stop)
                recordStopButton.contentDescription =
                    resources.getString(R.string.cd_stop_recording)
                setRecordButtonEnabled(false)
                recording = true
            } else {
                // stopRecording(false) already shows the playback UI; the record button is then
                // hidden and reset to its record icon.
                stopRecording(false)

                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                recordStopButton.visibility = View.INVISIBLE
                bottomUIbackground.visibility = View.VISIBLE
                recordStopButton.setImageResource(R.drawable.ic_camera_record)
                recordStopButton.contentDescription =
                    resources.getString(R.string.cd_start_recording)
                setRecordButtonEnabled(true)
                recording = false
            }
        }
    }

    /**
     * Multiplies by 1,000,000 on API 26 and later, and by the bytesIn1Mb resource before that, so
     * 50 MB gives 50,000,000 bytes on newer devices.
     */
    private fun megabytesToBytes(mbs: Long): Long {
        return mbs * (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 1000000 else resources.getInteger(
            R.integer.bytesIn1Mb
        ))
    }

    /**
     * Opens a camera only when none is held, then hides the flash button if the camera reports no
     * flash modes.
     */
    fun openCamera() {
        if (camera == null) {
            camera = Camera.open(cameraPosition)
        }

        if (!hasFlashMode()) {
            hideFlashButton()
        }
    }

    /**
     * The flash is turned off while the camera is still open, because applyFlash reads its
     * parameters, and only then is the camera released. The back camera shows the flash button and
     * the front camera hides it. startPreview reopens the camera for the new position.
     */
    private fun switchCamera() {
        val camerasNumber = Camera.getNumberOfCameras()
        applyFlash(false)

        camera?.stopPreview()
        camera?.release()

        if (camerasNumber > 0) {
            if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                showFlashButton()
                camera = null
                cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK
                accessibilityService.announce(R.string.cd_rear_camera_preview)
                switchCameraButton.contentDescription =
                    resources.getString(R.string.cd_switch_to_front_camera)
            } else {
                hideFlashButton()
                camera = null
                cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT //get the frontal camera position
                accessibilityService.announce(R.string.cd_front_camera_preview)
                switchCameraButton.contentDescription =
                    resources.getString(R.string.cd_switch_to_rear_camera)
            }
        }

        startPreview()
    }

    private fun hideFlashButton() {
        flashButton.isEnabled = false
        flashButton.visibility = View.INVISIBLE
    }

    private fun showFlashButton() {
        flashButton.isEnabled = true
        flashButton.visibility = View.VISIBLE
    }

    /**
     * When no camera is held, applyFlash only updates the icon, announcement and flashOn.
     */
    private fun releaseCamera() {
        if (camera != null) {
            camera?.release()        // release the camera for other applications
            camera = null
        }

        hideFlashButton()
        applyFlash(false)
    }

    /**
     * recreate restarts with the same intent, so the next recording reuses the same path and URI.
     */
    private fun discardAndRecreate() {
        FilesHelper.deleteFile(filePath) //remove video from file system
        sizeProgress.progress = 0
        recreate() //restart this activity
    }

    /**
     * A disabled button is tinted with MULTIPLY; enabling clears the filter.
     */
    fun setRecordButtonEnabled(enabled: Boolean) {
        recordStopButton.isEnabled = enabled

        if (enabled) {
            recordStopButton.clearColorFilter()
        } else {
            recordStopButton.setColorFilter(
                ContextCompat.getColor(this, R.color.disabledTint),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Reads fresh parameters and sets torch or off, then updates the icon and announcement. It
     * stores the flag and writes the parameters back; with no camera only the UI and flag change.
     */
    private fun applyFlash(isOn: Boolean) {
        cameraParameters = camera?.parameters
        if (isOn) {
            cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            flashButton?.setImageResource(R.drawable.ic_camera_flash_on)
            accessibilityService.announce(R.string.cd_content_flash_on)
        } else {
            cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            flashButton?.setImageResource(R.drawable.ic_camera_flash_off)
            accessibilityService.announce(R.string.cd_content_flash_off)
        }
        this.flashOn = isOn
        camera?.parameters = cameraParameters
    }

    /**
     * Opens the camera if needed so flash support can be checked before toggling.
     */
    fun toggleFlash() {
        openCamera()

        if (hasFlashMode()) {
            applyFlash(!flashOn)
        }
    }

    /**
     * Returns true only when a camera is held and reports a non-null list with at least one flash
     * mode.
     */
    fun hasFlashMode() : Boolean {
        val flashModes = camera?.parameters?.supportedFlashModes

        return if (flashModes != null && (camera?.parameters?.supportedFlashModes!!.size >= 1)) {
            true
        } else {
            false
        }
    }

    /**
     * The front camera mirrors, so its angle is negated: sensor 270 at rotation 90 gives (360 - 0)
     * % 360 = 0. A back camera with sensor 90 at rotation 0 gives 90. The result is stored in
     * displayOrientation and returned.
     */
    fun setCameraDisplayOrientation(activity: Activity, cameraId: Int, camera: Camera): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)

        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        val result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - ((info.orientation + degrees) % 360)) % 360  // compensate the mirror
        } else {  // back-facing
            (info.orientation - degrees + 360) % 360
        }

        camera.setDisplayOrientation(result)
        displayOrientation = result

        return result
    }

    /**
     * Owns a MediaPlayer for the playback view, created when the surface appears and released when
     * it is destroyed, with exceptions only printed.
     */
    class VideoPlaybackTextureListener(private val context: Context) : TextureView.SurfaceTextureListener {
        private var playbackUri: Uri? = null
        private var mediaPlayer: MediaPlayer? = null

        fun setPlaybackUri(uri: Uri?) {
            this.playbackUri = uri
        }

        /**
         * The player is prepared synchronously before the looping listener, stream type and start
         * are set.
         */
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            val surface = Surface(surfaceTexture)
            try {
                mediaPlayer = MediaPlayer()

                mediaPlayer!!.setDataSource(context, playbackUri!!)
                mediaPlayer!!.setSurface(surface)

                mediaPlayer!!.prepare()

                mediaPlayer!!.setOnPreparedListener { mediaPlayer -> mediaPlayer.isLooping = true }

                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

        /**
         * The player is stopped if playing, then reset and released. Returning true lets the
         * TextureView release its SurfaceTexture.
         */
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            try {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()

                }
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
    }

    companion object

}
