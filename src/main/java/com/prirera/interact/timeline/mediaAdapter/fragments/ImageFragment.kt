/*
 * Shows one image page. On view creation it asks the download service to cache the file, and the
 * result arrives in onDownloadResult, which either decodes the cached path or shows a try-again
 * link that restarts the same request. GIFs are handed to Glide; other images are decoded in two
 * passes, first their bounds and then a subsampled RGB_565 bitmap, with the sample size worked out
 * against the window's measured size. An out-of-memory error gets one retry after a garbage
 * collection request and is then reported with whatever dimensions can be read. While the image is
 * zoomed, touch handling locks the host's swipe lock so panning doesn't change page.
 */
package com.prirera.interact.timeline.mediaAdapter.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.helpers.CustomProgressBar
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.ortiz.touchview.TouchImageView
import java.io.File

class ImageFragment : BaseMediaFragment(), IDownloadResultReceiver, View.OnTouchListener {

    /**
     * Set only once an image has actually been displayed; isMediaLoaded returns it, and the pager
     * adapter uses that to enable the download button.
     */
    private var imageShown = false

    private fun showImage() {
        // Set before showMedia so the host sees isMediaLoaded() as true.
        imageShown = true
        // Don't complain about "not attached" if the fragment's gone
        view?.findViewById<TouchImageView>(R.id.imageView)?.visibility = View.VISIBLE
        getMediaHost()?.showMedia(getTimelineFile(), isMediaLoaded())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when {
            event?.actionMasked == MotionEvent.ACTION_MOVE -> {
                //If the image is zoomed, we want to prevent swiping. Once it's not zoomed, we want to allow swipe
                val imageZoomed = view?.findViewById<TouchImageView>(R.id.imageView)?.canScrollVertically(-1)!! &&
                        view?.findViewById<TouchImageView>(R.id.imageView)?.canScrollVertically(1)!!
                if (imageZoomed) {
                    getMediaHost()?.slidrLock?.lock()
                }
            }
            event?.actionMasked == MotionEvent.ACTION_UP -> {
                // Lifting the finger always releases the lock, whether or not it was taken.
                getMediaHost()?.slidrLock?.unlock()
            }
        }
        // Fragment doesn't consume the event
        return false
    }

    private fun toUri(path: String): Uri {
        return when {
            path.startsWith("/") -> {
                Uri.fromFile(File(path))
            }
            path.startsWith("file://") -> {
                Uri.parse(path)
            }
            path.startsWith("content://") -> {
                Uri.parse(path)
            }
            else -> {
                // decodeImageSafely catches this and reports it to analytics.
                throw IllegalArgumentException("Unexpected path structure: $path")
            }
        }
    }

    private fun decodeImageSafely(path: String?) {
        try {
            decodeImage(path)
        } catch (e: OutOfMemoryError) {
            // One retry, then log
            System.gc()
            try {
                decodeImage(path)
            } catch (e: OutOfMemoryError) {
                logOutOfMemory(e, path!!)
            }
        }
        catch (e: IllegalArgumentException) {
            // Covers both an unrecognised path shape and a bitmap that failed to decode.
            ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(e)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun decodeImage(path: String?) {
        // Don't complain about "not attached" if the fragment's gone
        if (view?.findViewById<TouchImageView>(R.id.imageView) == null) {
            return
        }
        view?.findViewById<TouchImageView>(R.id.imageView)?.setOnTouchListener(this)
        view?.findViewById<TouchImageView>(R.id.imageView)?.setOnClickListener {
            // A tap shows or hides the host's media controls.
            getMediaHost()?.toggleMediaControls()
        }

        // Gif files are loaded with Glide
        if (FilesHelper.getFileExtension(path).equals("gif", ignoreCase = true)) {
            // Glide decodes GIFs itself, so the bounds-and-sample path below is skipped for them.
            Glide.with(requireFragmentActivity())
                    .load(path)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            view?.findViewById<TouchImageView>(R.id.imageView)?.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            showImage()
                            // Returning false lets Glide still set the drawable into the image
                            // view.
                            return false
                        }
                    })
                    .into(requireView().findViewById<TouchImageView>(R.id.imageView))
            // The view is made visible as soon as the load starts, before the listener reports; a
            // failure hides it again.
            view?.findViewById<TouchImageView>(R.id.imageView)?.visibility = View.VISIBLE
        }
        else {
            val imageUri = toUri(path!!)
            // Decode bounds only
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds only outWidth and outHeight are filled in and no pixels are
            // allocated.
            options.inJustDecodeBounds = true
            // The stream is opened again below because this first decode consumes it.
            this@ImageFragment.activity!!.contentResolver.openInputStream(imageUri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }

            // Calculate optimal sample size
            options.inSampleSize = ImageHelper.calculateInSampleSize(
                options,
                requireFragmentActivity().window.decorView.measuredWidth,
                requireFragmentActivity().window.decorView.measuredHeight)

            // Decode to bitmap
            options.inJustDecodeBounds = false
            // RGB_565 takes 2 bytes per pixel instead of 4, so a 4000*3000 image sampled by 2
            // decodes to 2000*1500, about 6 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565 // Update these config options accordingly for more space

            val bitmap = requireFragmentActivity().contentResolver.openInputStream(imageUri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
            if (bitmap == null) {
                // A null bitmap, including one from a stream that could not be opened, ends up as
                // an analytics report through decodeImageSafely rather than a crash.
                throw IllegalArgumentException("Failed to decode image at: $imageUri")
            }

            view?.findViewById<TouchImageView>(R.id.imageView)?.setImageBitmap(bitmap)
            showImage()
        }
    }

    private fun loadImage(fileJson: String) {
        // fetchToCache runs either way and reports back through onDownloadResult.
        if (!getDownloadService().isCached(getTimelineFile()))
        {
            // The spinner appears only when a download is actually needed; onDownloadResult hides
            // it.
            view?.findViewById<CustomProgressBar>(R.id.imageLoadingProgress)?.visibility = View.VISIBLE
        }

        getDownloadService().fetchToCache(fileJson, this)
    }

    override fun isMediaLoaded(): Boolean {
        return imageShown
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.image_viewpager_view, container, false) as ViewGroup

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fileJson = arguments?.getString("FileJson")!!
        view.tag = fileJson

        requireView().findViewById<TextView>(R.id.imageTryAgain)?.setOnClickListener {
            // The link hides itself and reruns the same cache request.
            it.visibility = View.GONE
            loadImage(fileJson)
        }

        loadImage(fileJson)
    }

    override fun onDownloadResult(resultCode: DownloadResult, bundle: Bundle?) {
        view?.findViewById<CustomProgressBar>(R.id.imageLoadingProgress)?.visibility = View.GONE

        when (resultCode) {
            DownloadResult.Success -> {
                // The service supplies the cached file's location under "path".
                decodeImageSafely(bundle?.getString("path"))
            }
            DownloadResult.Failed -> {
                view?.findViewById<TextView>(R.id.imageTryAgain)?.visibility = View.VISIBLE
            }
            // A cancelled fetch leaves the page blank, with the spinner hidden and no retry link.
            DownloadResult.Cancelled -> {
            }
        }
    }

    private fun logOutOfMemory(e: OutOfMemoryError, path: String) {
        // Re-reads only the bounds; any failure here, including an unrecognised path, turns into
        // null and is logged as "unknown".
        val maybeDimensions = runCatching {
            val uri = toUri(path)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            requireFragmentActivity().contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
            "${options.outWidth}*${options.outHeight}"
        }.getOrNull()
        // The file type is only looked up when the dimensions could be read
        val maybeType = maybeDimensions?.let { runCatching { FilesHelper.getFileExtension(path) }.getOrNull() }

        val msg = "OutOfMemoryError. Image dimensions: ${maybeDimensions ?: "unknown"}, File type: ${maybeType ?: "unknown"}"
        // Wrapping keeps the original error as the cause of the reported exception.
        val exception = RuntimeException(msg, e)
        ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(exception)
    }
}
