/*
 * Loads remote, asset and local images into ImageViews through Glide, and prepares picked images
 * by decoding them downsampled and turned upright from their EXIF orientation. The URL loaders
 * build a URL from tenant information and show only a placeholder when that URL is in missingUrls.
 * Otherwise they hand the URL to loadIntoView, which tags the view with it, refreshes the access
 * token and retries on HTTP 401, and records the URL on 404. The tag written before each load lets
 * late callbacks see that the view now shows something else. Rotated picks are re-encoded into the
 * Images cache folder, which clearCache deletes.
 */
package com.prirera.interact.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface

import bolts.Continuation

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ITenantInformationService

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

object ImageHelper {
    /**
     * Resolved once, when the object is first used; its context supplies the cache folder and the
     * attachment icons.
     */
    private val contextService = ServiceLocator.Instance.require(IContextService::class.java)
    /**
     * The Images subfolder of the app cache. toCacheUri and createTempCacheFile write here, and
     * clearCache deletes it.
     */
    private val cacheDirectory = File("${contextService.context.cacheDir.absolutePath}${File.separator}Images")

    /**
     * Does nothing for a null view or a null or empty path. The default resourceId of -1 means no
     * placeholder, because setPlaceholderResource ignores ids of zero or less.
     */
    fun loadPathImage(imageView: ImageView?, path: String?, errorImageView: View? = null, resourceId: Int = -1, thumbnailImage: String? = null) {
        if (imageView == null || path.isNullOrEmpty()) return
        // The tenant base URL ("https://host/") and path are joined with no separator added.
        val imageUrl = "${ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantBaseUrl()}${path}"
        // A URL that once returned 404 is not requested again; only the placeholder is set.
        if (missingUrls.contains(imageUrl)) {
            setPlaceholderResource(imageView, resourceId)
        }
        else {
            loadIntoView(imageView, imageUrl, errorImageView, resourceId, thumbnailImage)
        }
    }

    /**
     * Asset 0 shows the placeholder and asset 3838 shows placeholderResourceId directly. Every
     * other id is fetched from the tenant API, and if there is no tenant info the view is left
     * unchanged.
     */
    @JvmOverloads
    fun loadAssetImage(imageView: ImageView?, assetId: Int, size: Int = 0, placeholderResourceId: Int) {
        if (imageView == null) return
        if (isEmptyAsset(assetId)) {
            setPlaceholderResource(imageView, placeholderResourceId)
        } else if (isFixedResourceAsset(assetId)) {
            // Unlike setPlaceholderResource, this sets the id without checking that it is
            // positive.
            imageView.setImageResource(placeholderResourceId)
        } else {
            val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
            if (tenantInfo != null) {
                // Example: asset 42 at size 5 requests /api/asset/42?size=5 on the tenant's API
                // domain.
                val imageUrl = "https://${tenantInfo.apiDomain}/api/asset/${assetId}?size=${size}"
                if (missingUrls.contains(imageUrl)) {
                    setPlaceholderResource(imageView, placeholderResourceId)
                }
                else {
                    loadIntoView(imageView, imageUrl, defaultResourceId = placeholderResourceId)
                }
            }
        }
    }

    /**
     * Decodes the file as a bitmap through loadWithOptions, so there is no 401 or 404 handling and
     * no missingUrls check.
     */
    fun loadFileUri(view: ImageView, file: File) {
        view.setTag(R.id.image_url, file.absoluteFile)
        val request = Glide.with(view.context).asBitmap().load(Uri.fromFile(file))
        // The unchecked cast only makes the bitmap request fit loadWithOptions' parameter; generic
        // types are erased at runtime.
        loadWithOptions(view, request as RequestBuilder<Any>)
    }

    @JvmOverloads
    fun loadApiImage(imageView: ImageView?, path: String?, errorImageView: View? = null, resourceId: Int = -1, thumbnailImage: String? = null) {
        if (imageView == null || path.isNullOrEmpty()) return
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
        if (tenantInfo != null) {
            val imageUrl = "https://${tenantInfo.apiDomain}${path}"
            if (missingUrls.contains(imageUrl)) {
                setPlaceholderResource(imageView, resourceId)
            } else {
                loadIntoView(imageView, imageUrl, errorImageView, resourceId, thumbnailImage)
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a sample
     * size. The target is the screen width on the side that will be horizontal after rotation,
     * divided by divider. Throws IllegalArgumentException if the Uri cannot be opened or decoded.
     */
    fun decodeScaledBitmap(context: Context, selectedImage: Uri, divider: Int = 1): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var inputStream = context.contentResolver.openInputStream(selectedImage)
        if (inputStream == null) throw IllegalArgumentException("Couldn't open Uri $selectedImage")
        BitmapFactory.decodeStream(inputStream, null, options)
        inputStream.close()
        val orientation = readExifOrientation(context, selectedImage)
        // Example: a stored 4000x3000 image has ratio 0.75. With ROTATE_90 and a 1080-pixel-wide
        // screen, maxHeight is 1080 and maxWidth is 1440.
        val ratio = options.outHeight.toFloat() / options.outWidth
        val maxHeight: Int
        val maxWidth: Int
        // Every orientation other than normal and 180 takes the quarter-turn branch, including
        // undefined and the flip values.
        if (orientation != ExifInterface.ORIENTATION_ROTATE_180 && orientation != ExifInterface.ORIENTATION_NORMAL) {
            maxHeight = context.resources.displayMetrics.widthPixels
            maxWidth = (maxHeight.toFloat() / ratio).toInt()
        } else {
            maxWidth = context.resources.displayMetrics.widthPixels
            maxHeight = (maxWidth.toFloat() * ratio).toInt()
        }
        options.inSampleSize = calculateInSampleSize(options, maxWidth / divider, maxHeight / divider)
        options.inJustDecodeBounds = false
        // Reopened because the bounds pass consumed the first stream; `!!` throws if the Uri
        // cannot be opened again.
        inputStream = context.contentResolver.openInputStream(selectedImage)!!
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it, null, options) }
                ?: throw IllegalArgumentException("Failed to decode image at: $selectedImage")

        // Only 90, 180 and 270 rotate the bitmap; other orientations return it unchanged.
        return applyExifRotation(orientation, bitmap)
    }

    /**
     * Only images whose orientation is neither normal nor undefined are re-encoded: they are
     * decoded scaled and rotated, saved as a quality-100 JPEG in a new temp file, and returned as
     * a content-provider Uri. All others return the input Uri unchanged.
     */
    fun toCacheUri(context: Context, selectedImage: Uri): Uri {
        val orientation = readExifOrientation(context, selectedImage)
        return if (orientation != ExifInterface.ORIENTATION_NORMAL && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            val bitmap = decodeScaledBitmap(context, selectedImage)
            if (!cacheDirectory.exists()) cacheDirectory.mkdir()
            val outputFile = File.createTempFile("IMG_", ".jpg", cacheDirectory)
            FileOutputStream(outputFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            // Frees the decoded pixels once the JPEG is written, since only the file is returned.
            bitmap.recycle()
            System.gc()
            System.gc()
            context.getContentProviderUri(outputFile)
        } else {
            selectedImage
        }
    }

    /**
     * Returns true only if the folder existed and every file was deleted; returns false when there
     * was no folder.
     */
    fun clearCache() = if (cacheDirectory.exists()) cacheDirectory.deleteRecursively() else false

    /**
     * Falls back to the original Uri on OutOfMemoryError or IllegalStateException. Other
     * exceptions, such as IllegalArgumentException or IOException, still propagate.
     */
    fun getSafeImageUri(context: Context, selectedImage: Uri): Uri {
        return try {
            System.gc()
            toCacheUri(context, selectedImage)
        } catch (_: OutOfMemoryError) {
            selectedImage
        } catch (_: IllegalStateException) {
            selectedImage
        }
    }

    /**
     * Returns NORMAL when the Uri cannot be opened or the tag is absent.
     */
    @Throws(IOException::class)
    private fun readExifOrientation(context: Context, selectedImage: Uri): Int {
        return context.contentResolver.openInputStream(selectedImage)
                ?.use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }
                ?: ExifInterface.ORIENTATION_NORMAL
    }

    /**
     * Creates an empty file in the public Pictures/InteractApp folder, making the folder if
     * needed.
     */
    fun createPictureFile(): File {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "InteractApp")
        if (!folder.exists()) folder.mkdirs()
        return createTimestampedFile(folder)
    }

    private fun createTempCacheFile(): File {
        if (!cacheDirectory.exists()) cacheDirectory.mkdirs()
        // Marked for deletion when the VM exits.
        return createTimestampedFile(cacheDirectory).apply { deleteOnExit() }
    }

    /**
     * Names have one-second resolution, so two calls in the same second return the same path.
     * createNewFile then leaves the existing file in place.
     */
    private fun createTimestampedFile(folder: File): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        return File(folder.path + File.separator + "IMG_" + timestamp + ".jpg").apply { createNewFile() }
    }

    /**
     * Writes a quality-100 JPEG into a new timestamped cache file and returns that file.
     */
    fun saveBitmapToCache(bm: Bitmap): File {
        val imageFile = this.createTempCacheFile()
        val fos = FileOutputStream(imageFile)
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
        return imageFile
    }

    fun isErrorAsset(assetId: Int) = assetId == -1 || assetId == 10275
    fun isEmptyAsset(assetId: Int) = assetId == 0
    fun isFixedResourceAsset(assetId: Int) = assetId == 3838

    /**
     * Lets Glide choose how to decode the file, then loads it the same way as loadFileUri.
     */
    fun loadFile(view: ImageView, file: File) {
        view.setTag(R.id.image_url, file.absoluteFile)
        val request = Glide.with(view.context).load(file)
        loadWithOptions(view, request as RequestBuilder<Any>)
    }

    private fun loadWithOptions(imageView: ImageView, request: RequestBuilder<Any>) {
        val options = RequestOptions()
        if (imageView.scaleType == ImageView.ScaleType.CENTER_CROP) request.apply(options)
        // into() starts the load and replaces any earlier Glide request on this view.
        request.into(imageView)
    }

    private fun setPlaceholderResource(imageView: ImageView, defaultResourceId: Int) {
        if (defaultResourceId > 0) {
            imageView.setImageResource(defaultResourceId)
        }
    }

    /**
     * Both listener callbacks return false, so Glide still updates the target itself. A failure
     * with HTTP 401 fetches a fresh access token and then reloads the same URL, or shows the
     * placeholder if the token task fails. A retry that also returns 401 goes through the same
     * refresh again. A 404 records the URL so later calls skip the network.
     */
    @SuppressLint("CheckResult")
    fun loadIntoView(imageView: ImageView?, url: String?, errorImageView: View? = null, defaultResourceId: Int = -1, thumbnailImage: String? = null) {
        if (imageView == null || url == null) return
        imageView.setTag(R.id.image_url, url)
        val request = Glide.with(imageView.context)
                .load(url)
                .listener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        // requireNonNull throws if Glide reports a failure without an exception.
                        if (hasHttpStatus(Objects.requireNonNull<GlideException>(e), 401)) {
                            // The view may have been given another URL while this load ran; the
                            // check is repeated after the token arrives for the same reason.
                            if (isStaleRequest(imageView, url)) return false

                            // Refresh the session and retry the request once it completes
                            ServiceLocator.Instance.require(IAuthenticationService::class.java).getAccessTokenTask()
                                    .continueWith(Continuation<String, Unit> { task ->
                                        if (isStaleRequest(imageView, url)) return@Continuation

                                        if (task.isCancelled || task.isFaulted) {
                                            // Posting keeps view changes on the view's UI thread,
                                            // whichever thread completes the token task.
                                            imageView.post {
                                                setPlaceholderResource(imageView, defaultResourceId)
                                            }
                                        } else {
                                            imageView.post {
                                                // The retry passes no thumbnailImage, so no
                                                // thumbnail is shown for it.
                                                loadIntoView(imageView, url, errorImageView, defaultResourceId)
                                            }
                                        }
                                    })
                        } else if (hasHttpStatus(e!!, 404)) {
                            // Nothing in this object removes entries, so a 404 URL stays skipped
                            // for the rest of the process.
                            if (!missingUrls.contains(url)) {
                                missingUrls.add(url)
                            }

                            imageView.post {
                                setPlaceholderResource(imageView, defaultResourceId)
                            }
                        }

                        errorImageView?.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Both failure and success hide errorImageView.
                        errorImageView?.visibility = View.GONE
                        return false
                    }
                })

        // The thumbnail string is loaded as given, without any tenant prefix.
        if (!thumbnailImage.isNullOrEmpty()) {
            request.thumbnail(Glide.with(imageView.context).load(thumbnailImage))
        }

        val options = RequestOptions()
        var hasOptions = false
        // Center-crop is requested only when the view itself uses CENTER_CROP.
        if (imageView.scaleType == ImageView.ScaleType.CENTER_CROP) {hasOptions = true; options.centerCrop()}
        if (hasOptions) request.apply(options)
        request.into(imageView)
    }

    private fun isStaleRequest(imageView: ImageView, imageUrl: String): Boolean {
        // Compares case-insensitively; a null tag counts as stale.
        return !imageUrl.equals(imageView.getTag(R.id.image_url) as String?, true)
    }

    /**
     * Searches nested GlideException causes depth-first and returns true as soon as a direct
     * HttpException with the given status is found.
     */
    private fun hasHttpStatus(e: GlideException, statusCode: Int): Boolean {
        var hasStatus = false
        for (cause in e.causes) {
            if (cause is GlideException) {
                hasStatus = hasStatus or hasHttpStatus(cause, statusCode)
            } else if (cause is HttpException && cause.statusCode == statusCode) {
                return true
            }
        }
        return hasStatus
    }

    /**
     * Returns 1 when neither dimension exceeds its target. Example: 4000x3000 against 1000x1000
     * gives width ratio 4 and height ratio 3, so the result is 3. Then 12,000,000 / 9 is about
     * 1.33 million pixels, which is under the 2,000,000 cap, so 3 stands.
     */
    fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this check can compute inSampleSize again.
            val totalPixels = (width * height).toFloat()

            // Set restriction for maximum memory possible to be used in the bitmap
            val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()

            // Anything more than 2x the requested pixels we'll sample down further
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                // Example: an 8000x1000 panorama against 1000x1000 starts at 1. Since 8,000,000
                // exceeds the 2,000,000 cap, the value rises to 2, where 8,000,000 / 4 equals the
                // cap and the loop stops.
                inSampleSize++
            }
        }
        return inSampleSize
    }

    /**
     * Flip and transpose orientations return the input bitmap untouched.
     */
    private fun applyExifRotation(orientation: Int, bitmap: Bitmap): Bitmap {
        var newBitmap = bitmap
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> newBitmap = rotateBitmap(bitmap, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> newBitmap = rotateBitmap(bitmap, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> newBitmap = rotateBitmap(bitmap, 270)
        }
        return newBitmap
    }

    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())

        val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                bitmap.height, matrix, true)
        // The source is recycled, so only the returned bitmap may be used afterwards.
        bitmap.recycle()
        return newBitmap
    }

    /**
     * The first matching type in this order wins; paths matching none get the generic attachment
     * icon.
     */
    fun getAttachmentIcon(path: String?): Drawable {
        val resource = when {
            FilesHelper.isVideoFile(path) -> R.drawable.ic_attachment_video
            FilesHelper.isImageFile(path) -> R.drawable.ic_attachment_image
            FilesHelper.isAudioFile(path) -> R.drawable.ic_attachment_music
            FilesHelper.isWordDocument(path) -> R.drawable.ic_attachment_document_word
            FilesHelper.isSpreadsheetFile(path) -> R.drawable.ic_attachment_document_excel
            FilesHelper.isPresentationFile(path) -> R.drawable.ic_attachment_document_powerpoint
            FilesHelper.isPdfFile(path) -> R.drawable.ic_attachment_document_pdf
            FilesHelper.isHtmlFile(path) -> R.drawable.ic_attachment_document_html
            FilesHelper.isCalendarFile(path) -> R.drawable.ic_attachment_calendar
            FilesHelper.isArchiveFile(path) -> R.drawable.ic_attachment_zip
            else -> R.drawable.ic_attachment
        }
        return ContextCompat.getDrawable(contextService.context, resource)!!
    }

    /**
     * Shared by every loader and every view. Lookups are linear, and the list only grows.
     */
    private val missingUrls = arrayListOf<String>()
}
