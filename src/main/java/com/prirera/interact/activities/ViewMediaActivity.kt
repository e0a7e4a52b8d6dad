/*
 * Shows timeline images and videos in a full-screen pager, built from the TimelineFile JSON
 * strings and start position passed in the intent. onCreate decodes those files into
 * timelineFileList, hands them to ImagesAndVideosAdapter and attaches a vertical Slidr
 * swipe-to-dismiss whose listener fades the background and hides the action bar while dragging.
 * Calls through the IMediaFragmentHost methods decide whether the download action is enabled, and
 * updateDownloadButton keeps downloadEnabled and the menu item in step. Tapping download checks
 * storage permission first, then copies a cached file or starts a download off the main thread,
 * and onDownloadResult turns the button back on after a failure.
 */
package com.prirera.interact.activities

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.extensions.hasStoragePermission
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.ThreadHelper
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IDownloadService
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.timeline.mediaAdapter.ImagesAndVideosAdapter
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrInterface
import com.r0adkll.slidr.model.SlidrListener
import com.r0adkll.slidr.model.SlidrPosition
import com.r0adkll.slidr.util.ViewDragHelper
import kotlinx.android.synthetic.main.activity_view_media.*
import kotlin.math.max

class ViewMediaActivity : BaseActivity(), IDownloadResultReceiver,
    IMediaFragmentHost {

    private lateinit var imagesAndVideosAdapter: ImagesAndVideosAdapter
    private var downloadMenuItem: MenuItem? = null
    private val timelineFileList = arrayListOf<TimelineFile>()
    /**
     * Holds the last requested button state, because state may be reported before
     * onCreateOptionsMenu has created the menu item.
     */
    private var downloadEnabled = false
    private var controlsHidden: Boolean = false
    private val downloadService = ServiceLocator.Instance.require(IDownloadService::class.java)
    override lateinit var slidrLock: SlidrInterface

    companion object {
        const val TimelineFilesKey = "TimelineFiles"
        const val PositionKey = "Position"
    }

    inner class SliderListener : SlidrListener {
        override fun onSlideChange(percent: Float) {
            // Fade the background out as the slide progresses
            val alpha = 255 * percent
            // The value is 2 * alpha - 255, floored at 0: percent 0.75 gives 191.25 - 63.75 = 127,
            // while percent 0.5 or less gives 0, so the background is fully transparent over the
            // lower half of the range.
            this@ViewMediaActivity.constraintLayout.background.alpha = max(0, (alpha - (255 - alpha)).toInt())
        }

        override fun onSlideClosed(): Boolean {
            this@ViewMediaActivity.finish()
            // The activity finishes itself here, so the slide is reported as handled.
            return true
        }

        override fun onSlideOpened() {
            this@ViewMediaActivity.supportActionBar?.show()
            this@ViewMediaActivity.constraintLayout.background.alpha = 255
        }

        override fun onSlideStateChanged(state: Int) {
            when (state) {
                // Idle or settling restores full opacity, so a drag that snaps back leaves no
                // faded background.
                ViewDragHelper.STATE_IDLE, ViewDragHelper.STATE_SETTLING -> {
                    this@ViewMediaActivity.constraintLayout.background.alpha = 255
                }
                ViewDragHelper.STATE_DRAGGING -> {
                    // The bar is hidden only once, on the first dragging state, rather than on
                    // every state change.
                    if (this@ViewMediaActivity.supportActionBar!!.isShowing)
                        this@ViewMediaActivity.supportActionBar!!.hide()
                }
            }
        }
    }

    override fun setDownloadButtonEnabled(enabled: Boolean) {
        updateDownloadButton(enabled)
    }

    override fun setControlsVisibility(visibility: Int) {
        val actionBar = this.supportActionBar ?: return
        // Any value other than VISIBLE, such as INVISIBLE or GONE, hides the bar.
        if (visibility == View.VISIBLE) {
            actionBar.show()
        } else {
            actionBar.hide()
        }
    }

    override fun toggleMediaControls() {
        val actionBar = this.supportActionBar ?: return

        if (actionBar.isShowing) {
            actionBar.hide()
        } else {
            actionBar.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_media)

        setSupportActionBar(this.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.close))
        title = ""

        // Scrim alphas are 0 so the listener alone controls fading, and edge(false) lets the drag
        // start anywhere rather than only at the screen edge.
        val builder = SlidrConfig.Builder()
        builder.position(SlidrPosition.VERTICAL)
        builder.sensitivity(.10f)
        builder.scrimStartAlpha(0f)
        builder.scrimEndAlpha(0f)
        builder.velocityThreshold(2400f)
        builder.distanceThreshold(.3f)
        builder.edge(false)
        builder.listener(SliderListener())
        // Kept in the overridden slidrLock property so users of the host interface can reach the
        // attached slide handling.
        slidrLock = Slidr.attach(this, builder.build())

        val list = intent.getStringArrayListExtra(TimelineFilesKey)

        // Entries that fromJson cannot parse are dropped, so pager positions index the filtered
        // list. A missing extra leaves the list empty.
        list?.forEach {
            val timelineFile = TimelineFile.fromJson(it)
            if (timelineFile != null) {
                timelineFileList.add(timelineFile)
            }
        }

        imagesAndVideosAdapter = ImagesAndVideosAdapter(this, this.supportFragmentManager, timelineFileList)
        this.viewPager.adapter = imagesAndVideosAdapter
        // Defaults to the first page when no position was passed.
        this.viewPager.currentItem = intent.getIntExtra(PositionKey, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_view_media, menu)
        downloadMenuItem = menu?.findItem(R.id.action_download)
        // Applies any state recorded before the menu existed.
        updateDownloadButton(downloadEnabled)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_download -> {
                if (!hasStoragePermission()) {
                    PermissionsHelper.requestStoragePermissions(this)
                } else {
                    downloadCurrentFile()
                }
            }
        }

        // Every item, including unrecognised ones, is reported as handled.
        return true
    }

    private fun downloadCurrentFile() {
        // Disabled before the work starts so repeated taps cannot queue another download.
        // onDownloadResult enables it again if the download fails.
        updateDownloadButton(false)

        // The current page is read on the main thread before switching to the background.
        val timelineFile = timelineFileList[this.viewPager.currentItem]
        ThreadHelper.runInBackground {
            // Short-circuit order: an uncached file is downloaded, and a cached file is downloaded
            // only if copying it fails. A successful copy triggers no download, and the button
            // stays disabled.
            if (!downloadService.isCached(timelineFile) || !downloadService.copyCachedToDownloads(timelineFile)) {
                downloadService.downloadFile(timelineFile.toJson(), receiver = this@ViewMediaActivity)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the activity leaves the foreground.
        imagesAndVideosAdapter.pauseVideos()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 101 is acted on; results for any other code are ignored.
        if (requestCode == 101) {
            if (PermissionsHelper.allGranted(grantResults)) {
                downloadCurrentFile()
            } else {
                val message = this.resources.getString(R.string.allow_permissions_for_file_download)
                PopupHelper.showMessage(this, message)
            }
        }
    }

    override val isOrientationLocked: Boolean
        get() = controlsHidden

    override fun showMedia(item: TimelineFile, enabled: Boolean) {
        // indexOfFirst gives -1 when no guid matches. Because currentItem is never negative, an
        // unknown item leaves the button unchanged.
        val position = timelineFileList.indexOfFirst { file ->
            file.fileGuid == item.fileGuid
        }

        // Reports for pages other than the visible one are ignored, so only the current file
        // drives the button.
        if (position == this.viewPager.currentItem) {
            updateDownloadButton(enabled)
        }
    }

    private fun updateDownloadButton(enabled: Boolean) {
        downloadEnabled = enabled
        downloadMenuItem?.isEnabled = enabled

        if (!enabled) {
            // mutate() keeps the tint from spreading to other users of the shared drawable.
            // MULTIPLY with the disabled colour greys the icon.
            downloadMenuItem?.icon?.mutate()?.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.menuItemDisabled
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            downloadMenuItem?.icon?.mutate()?.clearColorFilter()
        }
    }

    override fun onDownloadResult(resultCode: DownloadResult, bundle: Bundle?) {
        // After a success the button stays disabled so the same file is not fetched again. Any
        // other result re-enables it for a retry.
        if (resultCode == DownloadResult.Success) {
            updateDownloadButton(false)
        } else {
            updateDownloadButton(true)
        }
    }
}
