/*
 * Queues timeline posts and blog-comment attachment uploads as JobIntentService work and reports
 * each outcome back through a ResultReceiver. The companion's public methods pack the text, ids,
 * attachment strings and a weakly held receiver into an Intent and enqueue it. onHandleWork
 * dispatches on the action. For attachments, the handlers turn URIs or paths into files, start the
 * multipart request, store it in a pending map under a fresh key and show a notification. When the
 * task ends, the finish methods remove that entry, refresh the notification, log analytics and
 * send a DownloadResult ordinal. The companion also copies content URIs into a per-URI cached
 * folder under the upload directory and checks size limits.
 */
package com.prirera.interact.services

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.core.app.JobIntentService
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.composerPostText.models.AddBlogCommentAttachmentsMultiFileBody
import com.prirera.interact.composerPostText.models.PostTimeline
import com.prirera.interact.composerPostText.models.PostTimelineMultiFileBody
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.enums.PrepareUploadStatus
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.INotificationService
import com.prirera.interact.interfaces.IUploadResultReceiver
import com.prirera.interact.interfaces.IUploadService
import com.prirera.interact.models.PrepareUploadResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class UploadServiceForHandlingAttachments : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // An intent without an action, or with an action not listed below, is dropped without
        // notifying any receiver.
        val action = intent.action ?: return

        when (action) {
            "uploadTimelinePost" -> {
                handleTimelinePostUpload(intent)
            }
            "retryTimelinePost" -> {
                handleRetryTimelinePost(intent)
            }
            "uploadBlogPostComment" -> {
                handleBlogPostCommentUpload(intent)
            }
            "retryBlogPostComment" -> {
                handleRetryBlogPostComment(intent)
            }
        }
    }

    private fun handleRetryBlogPostComment(intent: Intent) {
        handleBlogPostCommentUpload(intent)
    }

    private fun handleRetryTimelinePost(intent: Intent) {
        handleTimelinePostUpload(intent)
    }

    private fun handleBlogPostCommentUpload(intent: Intent) {
        try {
            val request: Task<AddBlogCommentAttachmentsMultiFileBody?>

            // These flags pick the path: with neither extra the request is sent without files and
            // no notification or request key is created.
            val contentUris = intent.hasExtra("attachmentUris")
            val filePaths = intent.hasExtra("filePaths")

            val blogPostId = intent.getIntExtra("blogPostId", 0)
            val blogPostCommentId = intent.getIntExtra("blogPostCommentId", 0)

            if (!contentUris && !filePaths) {
                request = AddBlogCommentAttachmentsMultiFileBody(null, blogPostId, blogPostCommentId, applicationContext).get(blogPostId.toString())
            } else {
                // May throw IOException while copying URIs; the catch below turns that into a
                // faulted task so the receiver still gets Failed.
                val (files, message) = prepareUploadFiles(filePaths, intent)
                request = AddBlogCommentAttachmentsMultiFileBody(files, blogPostId, blogPostCommentId, applicationContext).get()

                val fileUploadRequest = FileUploadRequestBlogPostComments(filename = message, task = request)
                // The key is written into the intent because onBlogCommentFinished only gets the
                // intent and must find this exact pending entry.
                val requestKey = nextRequestKey.incrementAndGet()
                intent.putExtra("requestKey", requestKey)
                pendingCommentUploads[requestKey] = fileUploadRequest

                // A retry updates the notification already shown for this upload instead of
                // posting a new one.
                if (intent.action == "retryBlogPostComment") {
                    notifications.updateBlogCommentUploadNotification(applicationContext, fileUploadRequest, intent)
                } else {
                    notifications.showBlogCommentUploadNotification(applicationContext, fileUploadRequest, intent)
                }
            }

            request.continueWith { task ->
                onBlogCommentFinished(task, intent)
            }
        } catch (ex: Exception) {
            // Routing setup failures through the same completion path keeps receiver reporting and
            // pending-map cleanup in one place.
            onBlogCommentFinished(Task.forError(ex), intent)
        }
    }

    private fun handleTimelinePostUpload(intent: Intent) {
        try {
            val request: Task<PostTimeline>

            val contentUris = intent.hasExtra("attachmentUris")
            val filePaths = intent.hasExtra("filePaths")

            // The post text is required even when attachments are present; a missing extra becomes
            // a Failed result through the catch below.
            val postText = intent.getStringExtra("postText") ?: throw IllegalArgumentException("Intent ExtraPostText was null in handleUploadIntent")

            if (!contentUris && !filePaths) {
                request = PostTimeline().get(postText)
            } else {
                val (files, message) = prepareUploadFiles(filePaths, intent)
                request = PostTimelineMultiFileBody(files, postText, applicationContext).get()

                val fileUploadRequest = FileUploadRequest(filename = message, task = request)
                // Keys come from incrementAndGet, so the first is 1 and the default 0 read back in
                // onTimelinePostFinished never matches a stored entry.
                val requestKey = nextRequestKey.incrementAndGet()
                intent.putExtra("requestKey", requestKey)
                pendingUploads[requestKey] = fileUploadRequest

                if (intent.action == "retryTimelinePost") {
                    notifications.updateUploadNotification(applicationContext, fileUploadRequest, intent)
                } else {
                    notifications.showUploadNotification(applicationContext, fileUploadRequest, intent)
                }
            }

            request.continueWith { task ->
                onTimelinePostFinished(task, intent)
            }
        } catch (ex: Exception) {
            onTimelinePostFinished(Task.forError(ex), intent)
        }
    }

    private fun onTimelinePostFinished(t: Task<PostTimeline>, intent: Intent) {
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
        // For content URIs prepareUploadFiles has already added filePaths to the intent, so this
        // is true for both kinds of attachment once preparation succeeded.
        val hasFileRequest = intent.hasExtra("filePaths")
        val bundle = Bundle()
        if (hasFileRequest) {
            val requestKey = intent.getIntExtra("requestKey", 0)
            // remove rather than get, so each finished upload drops out of the map even if the
            // notification call fails afterwards.
            val request = pendingUploads.remove(requestKey)
            if (request != null) {
                notifications.showUploadNotification(applicationContext, request, intent)
            }
        }
        // The enum ordinal is the result code; UploadResultReceiver maps it back with
        // DownloadResult.values(), so the constants' order must stay stable.
        val ordinal: Int
        if (t.isCancelled) {
            ordinal = DownloadResult.Cancelled.ordinal
            receiver?.send(ordinal, bundle)
        } else if (t.isFaulted) {
            ordinal = DownloadResult.Failed.ordinal
            analytics.trackError(Exception("TimelinePostFailed HasAttachment", t.error))
            receiver?.send(ordinal, bundle)
        } else {
            ordinal = DownloadResult.Success.ordinal
            analytics.trackTimelinePost()
            receiver?.send(ordinal, bundle)
        }
    }

    @Throws(IOException::class)
    private fun prepareUploadFiles(useFilePaths: Boolean, intent: Intent): Pair<ArrayList<File>, String> {
        val files = ArrayList<File>()
        var checkDisplayName: Uri? = null
        val countOfAttachments: Int

        if (useFilePaths) {
            // File-path attachments are used in place without copying.
            val filePaths = intent.getStringArrayListExtra("filePaths")
            if (filePaths != null && filePaths.isNotEmpty()) {
                for (path in filePaths) {
                    files.add(File(path))
                }
                countOfAttachments = filePaths.size
                if (countOfAttachments == 1) {
                    // A single file is looked up through the content provider so its display name
                    // can serve as the label.
                    checkDisplayName = applicationContext.getContentProviderUri(File(filePaths.first()))
                }
            } else {
                countOfAttachments = 0
            }
        } else {
            val filePaths = ArrayList<String>()
            val contentUris = intent.getStringArrayListExtra("attachmentUris")
            if (contentUris != null && contentUris.isNotEmpty()) {
                for (stringUri in contentUris) {
                    val contentUri = Uri.parse(stringUri)
                    // Each content URI is copied into the upload cache first, because the
                    // multipart body is built from File objects.
                    val file = copyUriToCache(contentUri)
                    files.add(file)
                    filePaths.add(file.absolutePath)
                }
                countOfAttachments = contentUris.size
                if (countOfAttachments == 1) {
                    checkDisplayName = applicationContext.getContentProviderUri(files.first())
                }
                // Recording the copied paths makes the intent look like a file-path request to the
                // finish handler.
                intent.putStringArrayListExtra("filePaths", filePaths)
            } else {
                countOfAttachments = 0
            }
        }

        val message: String = if (checkDisplayName != null) {
            FilesHelper.getDisplayName(applicationContext, checkDisplayName)
        } else {
            applicationContext.resources.getQuantityString(R.plurals.attachments_count, countOfAttachments, countOfAttachments)
        }
        return Pair(files, message)
    }


    /**
     * Mirrors onTimelinePostFinished, using the comment pending map and comment notifications.
     */
    private fun onBlogCommentFinished(t: Task<AddBlogCommentAttachmentsMultiFileBody?>, intent: Intent) {
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")
        val hasFileRequest = intent.hasExtra("filePaths")
        val bundle = Bundle()
        if (hasFileRequest) {
            val requestKey = intent.getIntExtra("requestKey", 0)
            val request = pendingCommentUploads.remove(requestKey)
            if (request != null) {
                notifications.showBlogCommentUploadNotification(applicationContext, request, intent)
            }
        }
        val ordinal: Int
        if (t.isCancelled) {
            ordinal = DownloadResult.Cancelled.ordinal
            receiver?.send(ordinal, bundle)
        } else if (t.isFaulted) {
            ordinal = DownloadResult.Failed.ordinal
            analytics.trackError(Exception("BlogPostCommentFailed HasAttachment", t.error))
            receiver?.send(ordinal, bundle)
        } else {
            ordinal = DownloadResult.Success.ordinal
            analytics.trackTimelinePost()
            receiver?.send(ordinal, bundle)
        }
    }

    /**
     * Parcelled into the work intent; results are posted through mainHandler and forwarded only
     * while the listener is still reachable.
     */
    private class UploadResultReceiver(
            receiver: IUploadResultReceiver
    ) : ResultReceiver(mainHandler) {

        /**
         * Held weakly so the queued work does not keep the listener alive; if it has been
         * collected the result is silently dropped.
         */
        private val receiverRef = WeakReference(receiver)

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

            receiverRef.get()?.let { receiver ->
                receiver.onUploadResult(DownloadResult.values()[resultCode], resultData)
            }
        }
    }

    companion object: IUploadService {

        /**
         * Handler() binds to the looper of the thread that first loads the companion, and every
         * upload result is delivered on that thread.
         */
        private val mainHandler = Handler()

        /**
         * Resolved once when the companion initializes and shared by every service instance and
         * static call.
         */
        private val analytics: IAnalyticsService = ServiceLocator.Instance.require(IAnalyticsService::class.java)
        private val notifications: INotificationService = ServiceLocator.Instance.require(INotificationService::class.java)
        private val contextService: IContextService = ServiceLocator.Instance.require(IContextService::class.java)

        // both keyed by a per-request number
        private val nextRequestKey = AtomicInteger()
        /**
         * Entries live from request start until the finish handler removes them; concurrent maps
         * because completion callbacks may run on other threads.
         */
        private val pendingUploads = ConcurrentHashMap<Int, FileUploadRequest>()
        private val pendingCommentUploads = ConcurrentHashMap<Int, FileUploadRequestBlogPostComments>()

        // keyed by Uri
        private val uriFileCache = Hashtable<String, File>()

        /**
         * Parent of all copies made by copyUriToCache and of files from createUploadFile; emptied
         * when the companion initializes.
         */
        private val uploadDir: File

        override fun uploadTimelinePostWithAttachments(attachmentUris: List<Any>, postText: String, receiver: IUploadResultReceiver) {

            val intent = Intent("uploadTimelinePost").apply {

                val uris = attachmentUris.map { it.toString() }

                // Only the first element's type decides the extra, and every element is stored by
                // its toString, which for a File is its path.
                val extra = when {
                    attachmentUris.first() is Uri -> "attachmentUris"
                    attachmentUris.first() is File -> "filePaths"
                    else -> { "" }
                }

                putStringArrayListExtra(extra, ArrayList(uris))
                putExtra("postText", postText)
                putExtra("receiver", UploadResultReceiver(receiver))
            }

            // All three enqueue methods use the same job id, as JobIntentService requires for work
            // sent to the same service class.
            enqueueWork(
                    contextService.context,
                    UploadServiceForHandlingAttachments::class.java,
                    1255,
                    intent)
        }

        @Throws(IOException::class)
        fun copyUriToCache(contentUri: Uri): File {

            val context = contextService.context
            // Returns an earlier copy when one exists, so size checks and the later upload reuse a
            // single copy of the same URI.
            val cached = uriFileCache[contentUri.toString()]
            if (cached != null && cached.exists()) {
                return cached
            }

            val displayName = FilesHelper.getDisplayName(context, contentUri)
            // A fresh UUID folder per copy keeps two sources with the same display name from
            // overwriting each other.
            val dir = File("${context.cacheDir.absolutePath}${File.separator}upload${File.separator}${UUID.randomUUID()}${File.separator}")
            dir.mkdirs()
            dir.deleteOnExit()

            // Taking only the name part and comparing canonical parents rejects display names that
            // would resolve outside the new folder.
            val file = File(dir, File(displayName).name)
            if (file.canonicalFile.parentFile != dir.canonicalFile) {
                throw IOException("Invalid file name")
            }
            if (!file.exists()) {

                file.createNewFile()
                file.deleteOnExit()

                try {
                    val inputStream = context.contentResolver.openInputStream(contentUri) ?: throw IOException("Failed to open Uri")
                    inputStream.use { input ->
                        FileOutputStream(file).use { output ->
                            FilesHelper.copyStream(input, output)
                            output.flush()
                        }
                    }
                } catch (ex: Exception) {
                    // The partial copy is removed, and the cache entry is only added after a
                    // complete copy, so a failed URI is retried from scratch next time.
                    file.delete()
                    throw ex
                }
                uriFileCache[contentUri.toString()] = file
            }

            return file
        }

        override fun uploadBlogCommentAttachments(attachmentUris: List<Any>, blogPostId: Int, blogPostCommentId: Int,
                receiver: IUploadResultReceiver) {

            val intent = Intent("uploadBlogPostComment").apply {

                val uris = attachmentUris.map { it.toString() }

                val extra = when {
                    attachmentUris.first() is Uri -> {
                        "attachmentUris"
                    }

                    attachmentUris.first() is File -> {
                        "filePaths"
                    }

                    else -> { "" }
                }

                putStringArrayListExtra(extra, ArrayList(uris))
                putExtra("blogPostId", blogPostId)
                putExtra("blogPostCommentId", blogPostCommentId)
                putExtra("receiver", UploadResultReceiver(receiver))
            }

            enqueueWork(
                    contextService.context,
                    UploadServiceForHandlingAttachments::class.java,
                    1255,
                    intent)
        }

        override fun uploadTimelinePost(postText: String, receiver: IUploadResultReceiver) {

            val intent = Intent("uploadTimelinePost").apply {
                putExtra("postText", postText)
                putExtra("receiver", UploadResultReceiver(receiver))
            }

            enqueueWork(
                    contextService.context,
                    UploadServiceForHandlingAttachments::class.java,
                    1255,
                    intent)
        }

        override fun prepareUpload(uri: Uri?): PrepareUploadResult {
            return prepareUpload(uri, 0L)
        }

        @Throws(IOException::class)
        fun isUnderSizeLimit(uri: Uri, sizeLimit: Long): Boolean {

            // Values below 1048576 are read as megabytes and others as bytes: 10 becomes 10485760
            // bytes, while 2000000 stays 2000000 bytes.
            val limit = when {
                sizeLimit < 1048576 -> {
                    sizeLimit * 1048576    // megabytes to bytes
                }

                else -> {
                    sizeLimit     // already in bytes
                }
            }

            // Uncached content URIs are first sized through the provider's _size column to avoid
            // copying just to measure them.
            if (!uriFileCache.containsKey(uri.toString()) &&
                    "content" == uri.scheme) {
                return try {

                    val sizeFromCP = contextService.context.contentResolver
                            .query(uri, null, null, null, null)?.use { cursor ->

                                when {
                                    cursor.moveToFirst() -> {
                                        cursor.getLong(cursor.getColumnIndex("_size"))
                                    }

                                    else -> { null }
                                }
                            }

                    // If the cursor has no row, the size is unknown and the file is copied and
                    // measured instead.
                    sizeFromCP?.let { size ->
                        size < limit
                    } ?: run {

                        copyUriToCache(uri).let { file ->
                            file.length() < limit
                        }
                    }

                } catch (ex: Exception) {
                    throw IOException(ex)
                }

            } else {
                return try {
                    // Cached or non-content URIs are measured by their copied file; copyUriToCache
                    // returns the existing copy if present.
                    copyUriToCache(uri).let { file ->
                        file.length() < limit
                    }

                } catch (ex: Exception) {
                    throw IOException(ex)
                }
            }
        }

        /**
         * A size of 0 or less skips the limit check; every failure maps to OpenFailed and only a
         * successful copy returns OK with the file.
         */
        fun prepareUpload(uri: Uri?, size: Long): PrepareUploadResult {

            if (uri == null) {
                    return PrepareUploadResult(PrepareUploadStatus.OpenFailed, null)
            }

            try {
                if (size > 0) {
                    if (!isUnderSizeLimit(uri, size)) {
                        return PrepareUploadResult(PrepareUploadStatus.TooLarge, null)
                    }
                }
            } catch (e: IOException) {
                return PrepareUploadResult(PrepareUploadStatus.OpenFailed, null)
            }

            var file: File? = null

            try {
                // Copy failures are swallowed here and reported below as OpenFailed through the
                // null file.
                file = copyUriToCache(uri)

            } catch (e: IOException) {
            }

            when (file) {
                null -> {
                    return PrepareUploadResult(PrepareUploadStatus.OpenFailed, null)
                }
            }

            return PrepareUploadResult(PrepareUploadStatus.OK, file)
        }

        private fun clearUploadDirectory() {

            try {
                // Deletes copies left from earlier runs; a failed delete is ignored and the folder
                // is recreated either way.
                FilesHelper.deleteRecursively(uploadDir)

            } catch (ex: IOException) {
            }

            uploadDir.mkdirs()
            uploadDir.deleteOnExit()
        }

        fun createUploadFile(extension: String): File {
            // The name is the current second plus the extension as given, so the extension needs
            // its own dot and two calls in one second with the same extension return the same
            // path.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())

            if (uploadDir.failedToCreateDirectory()) {
                uploadDir.mkdirs()
            }
            return File(uploadDir.path + File.separator + timeStamp + extension)
        }

        private fun File.failedToCreateDirectory(): Boolean {
            // True only when the directory is missing and mkdirs could not create it; when it is
            // missing this call also creates it.
            return !exists() && !mkdirs()
        }

        init {
            // Runs on first use of the companion, so the upload folder is cleared once per process
            // before any copy is made.
            uploadDir = File("${contextService.context.cacheDir.absolutePath}${File.separator}upload${File.separator}")
            clearUploadDirectory()
        }
    }

}
