/*
 * Runs file downloads as queued background work. The companion methods wrap either a timeline item
 * as JSON or a path and filename, together with a result receiver, into an Intent and enqueue it;
 * onHandleWork then routes the intent by its action to download, cache or cancel handling. Each
 * handler builds a FileRequest subclass and registers it in the shared pendingDownloads map by
 * key, so a second request for the same key reuses the first one's task. Timeline items are
 * fetched with a bearer token, while URL items first resolve a web route and get cookies from the
 * cookie store or a hidden WebView. Every request ends through its TaskCompletionSource, after
 * which onTaskCompleted removes it from the map, sends a DownloadResult code with a Bundle to the
 * receiver and posts a notification update, while ProgressUpdateRunnable polls progress every 200
 * ms.
 */
package com.prirera.interact.services

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.JobIntentService
import com.google.android.exoplayer2.upstream.cache.ContentMetadata
import bolts.Capture
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.analytics.DeviceUtils
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ThreadHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IDownloadService
import com.prirera.interact.interfaces.INotificationService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWebRouteService
import com.prirera.interact.models.TimelineFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection

class DownloadService : JobIntentService() {

    companion object : IDownloadService {

        /**
         * Keyed by FileRequest.key: the file GUID for timeline requests and the full URL for URL
         * requests. registerRequest adds entries, onTaskCompleted removes them and
         * ProgressUpdateRunnable reads them, so an entry means the work is still outstanding.
         */
        val pendingDownloads = ConcurrentHashMap<String, FileRequest>()
        /**
         * Built with the no-argument constructor, so it binds to the looper of the thread that
         * first touches the companion. Progress polling, delayed notification updates and
         * DownloadResultReceiver callbacks all run through it.
         */
        val handler: Handler = Handler()
        /**
         * A single instance, so removeCallbacks in scheduleProgressUpdate and in the runnable
         * itself can cancel earlier postings of it.
         */
        private val progressUpdateRunnable = ProgressUpdateRunnable()
        private val notificationService: INotificationService = ServiceLocator.Instance.require(INotificationService::class.java)
        private val tenantInfoService: ITenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        private val contextService:IContextService = ServiceLocator.Instance.require(IContextService::class.java)

        //region public interface methods
        override fun downloadFile(timelineFileJson: String, receiver: IDownloadResultReceiver) {
            // The "download" action routes to handleDownloadIntent, which parses the JSON back
            // into a TimelineFile. The receiver is wrapped so it can travel in the Intent as a
            // ResultReceiver. Every enqueue call uses the same job id, as JobIntentService expects
            // for one service class.
            val intent = Intent("download")
            intent.putExtra("timelineItem", timelineFileJson)
            intent.putExtra("receiver", DownloadResultReceiver(receiver))
            enqueueWork(contextService.context, DownloadService::class.java, 1254, intent)
        }

        override fun fetchToCache(timelineFileJson: String, receiver: IDownloadResultReceiver) {
            // The "cache" action writes into the app cache dir rather than public Downloads. Its
            // file is named so that isCached and copyCachedToDownloads can find it later.
            val intent = Intent("cache")
            intent.putExtra("timelineItem", timelineFileJson)
            intent.putExtra("receiver", DownloadResultReceiver(receiver))
            enqueueWork(contextService.context, DownloadService::class.java, 1254, intent)
        }

        override fun downloadFileTo(path: String, uniqueFilename: String, receiver: IDownloadResultReceiver) {
            // Without a timelineItem extra, handleDownloadIntent falls back to these path and
            // filename extras and takes the cookie-based URL route.
            val intent = Intent("download")
            intent.putExtra("path", path)
            intent.putExtra("filename", uniqueFilename)
            intent.putExtra("receiver", DownloadResultReceiver(receiver))
            enqueueWork(contextService.context, DownloadService::class.java, 1254, intent)
        }

        /**
         * Tries to fill a download from local data without any network access: first the
         * whole-file cache, then, for videos only, the spans of the video cache. Returns true only
         * when the destination has been written, and only then posts a completed-download
         * notification.
         */
        override fun copyCachedToDownloads(timelineFile: TimelineFile): Boolean {
            val externalPath = Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DOWNLOADS

            val expectedDestination = File(FilesHelper.getUniqueFilePath(externalPath, timelineFile.titleParam))
            // Uses the same fileGuid plus extension naming as TimelineFileRequestCache, so a
            // finished cache fetch is found here.
            val expectedCache = File(contextService.context.cacheDir, timelineFile.fileGuid + timelineFile.extension)

            // A missing or zero-length cache file counts as not cached. A failed copy also yields
            // false, so the span fallback below can still run.
            var isCached = if(expectedCache.exists() && expectedCache.length() > 0) {
                try {
                    FileOutputStream(expectedDestination).use { copyDestination ->
                        FileInputStream(expectedCache).use { fis ->
                            FilesHelper.copyStream(fis, copyDestination)
                        }
                        copyDestination.flush()
                    }
                    true
                } catch (copyToDestinationException: IOException) {
                    //bail here, we can continue with download
                    false
                }

            } else {
                false
            }

            // Video spans are tried only when the whole-file copy did not happen.
            if(!isCached && timelineFile.isVideo())
                isCached = this.copyCachedSpans(timelineFile, expectedDestination)

            if(isCached) {
                // This request has an empty key and is not registered in pendingDownloads. It only
                // carries the copied model and destination to the notification service.
                val request = CacheToDownloadRequest(timelineFile.copy(), expectedDestination)
                notificationService.updateDownloadNotification(contextService.context, request)
            }


            return isCached
        }

        override fun isPending(timelineFile: TimelineFile): Boolean {
            return pendingDownloads[timelineFile.fileGuid] != null
        }

        /**
         * For videos this returns true whenever a positive size is known, either from the model or
         * from the content length recorded in the video cache. It does not check span coverage the
         * way copyCachedSpans does.
         */
        override fun isCached(timelineFile: TimelineFile) : Boolean{

            val expectedCache = File(contextService.context.cacheDir, timelineFile.fileGuid + timelineFile.extension)

            if(expectedCache.exists() && expectedCache.length() > 0)
                return true

            if(timelineFile.isVideo())
                return getFileSize(timelineFile) > 0

            return false
        }
        //endregion

        private fun getFileSize(file: TimelineFile): Long {
            // A positive size on the model wins. Otherwise the length recorded in the video cache
            // metadata for the API URL is used; ContentMetadata.getContentLength gives
            // C.LENGTH_UNSET (-1) when none is recorded, which is why callers test for > 0.
            if(file.size > 0)
                return file.size
            else {
                val path = file.getUrl(tenantInfoService.tenantInfo.apiDomain)
                return ContentMetadata.getContentLength(VideoCache.getOrCreateCache().getContentMetadata(path))
            }
        }

        private fun copyCachedSpans(timelineFile: TimelineFile, destination: File): Boolean {

            // A file URL is used as the cache key as it stands, while any other path is turned
            // into the full API URL.
            val key = if (FilesHelper.isFileUrl(timelineFile.path)) {
                timelineFile.path
            } else {
                timelineFile.getUrl(tenantInfoService.tenantInfo.apiDomain)
            }

            val cache = VideoCache.getOrCreateCache()
            try {
                val contentLength = getFileSize(timelineFile)
                // isCached(key, 0, length) requires the cached spans to cover every byte from 0 to
                // contentLength before any copying starts.
                if (contentLength > 0 && cache.isCached(key, 0, contentLength)) {
                    var copiedLength = 0L
                    FileOutputStream(destination).use { copyDestination ->
                        cache.getCachedSpans(key).forEach {
                            FileInputStream(it.file!!).use { fis ->
                                copiedLength += FilesHelper.copyStream(fis, copyDestination)
                            }
                        }
                    }
                    // For example, contentLength 5,000,000 with spans copying 5,000,000 bytes
                    // returns true. Any other total deletes the half-written destination and falls
                    // through to false.
                    if (copiedLength == contentLength) {
                        return true
                    }
                    destination.delete()
                }
            } catch (copyToDestinationException: IOException) {
                copyToDestinationException.message?.let { Log.w("DownloadService", it) }
                destination.delete()
            }
            return false
        }
    }

    //region class overrides
    override fun onHandleWork(intent: Intent) {
        // Each work item restarts the 200 ms progress poll, so polling resumes after it has
        // stopped on an empty map.
        scheduleProgressUpdate()
        when (intent.action) {
            "download" -> handleDownloadIntent(intent)
            "cache" -> handleCacheIntent(intent)
            "cancel" -> handleCancelIntent(intent)
            else -> {
                // An unknown action still reaches the receiver, as Failed, through
                // onTaskCompleted.
                onTaskCompleted(Task.forError(IllegalArgumentException("Unexpected Action: ${intent.action}")), intent)
            }
        }
    }
    //endregion

    //region private helpers
    private fun handleDownloadIntent(intent: Intent) {

        // A timeline item takes priority over the path and filename extras.
        val timelineItem: TimelineFile? = this.parseTimelineItem(intent)
        val initiationTask: Task<String> = if (timelineItem != null) {
            handleTimelineDownload(timelineItem, intent)
        } else {
            try {
            val path = intent.getStringExtra("path")
                ?: throw IllegalArgumentException("Intent.path in handleDownloadIntent was null")
            val name = intent.getStringExtra("filename")
                ?: throw IllegalArgumentException("Intent.ExtraFilename in handleDownloadIntent was null")

                handleUrlDownload(pathIn = path, nameIn = name, intent)
            } catch(egg: Exception){
                Log.i("DownloadService", egg.message!!)
                // Missing extras become a faulted task, so onTaskCompleted still reports Failed to
                // the receiver.
                Task.forError(IllegalArgumentException(egg.message))
            }
        }

        // onHandleWork does not wait for this task. onTaskCompleted runs whenever the task
        // settles, which may be on a background thread.
        initiationTask.continueWith(Continuation { onTaskCompleted(it, intent) })
    }

    /**
     * Removing first keeps repeated work items from stacking several polling loops on the handler.
     */
    private fun scheduleProgressUpdate() {
        handler.removeCallbacks(progressUpdateRunnable)
        handler.postDelayed(progressUpdateRunnable, 200)
    }

    private fun handleCacheIntent(intent: Intent) {
        val timelineItem: TimelineFile? = this.parseTimelineItem(intent)
        val initiationTask: Task<String> = if (timelineItem != null) {
            handleTimelineCache(timelineItem, intent)
        } else {
            try {
            val path = intent.getStringExtra("path") ?: throw IllegalArgumentException("Intent.path was null in handleCacheIntent")
            val name = intent.getStringExtra("filename") ?: throw IllegalArgumentException("Intent.ExtraFilename was null in handleCacheIntent")

                handleUrlCache(pathIn = path, nameIn = name, intent)
            } catch(ex: IllegalArgumentException) {
                ex.message?.let { Log.w("DownloadService", it) }
                Task.forError(IllegalArgumentException(ex.message))
            }
        }

        initiationTask.continueWith(Continuation { onTaskCompleted(it, intent) })
    }

    private fun handleCancelIntent(intent: Intent) {
        val key = intent.getStringExtra("requestKey") ?: "KEY NOT SET"
        // If no request is pending under the key, the cancel does nothing.
        val request = pendingDownloads[key] ?: return

        // copyStream sees the cancelled task on its next buffer and throws InterruptedIOException.
        // The download intent's continuation then deletes the partial file and sends Cancelled.
        request.completionSource.setCancelled()
    }

    private fun parseTimelineItem(intent: Intent): TimelineFile? {
        val json = intent.getStringExtra("timelineItem")

        // Missing or blank JSON returns null, which makes the callers fall back to the path and
        // filename extras.
        if(json == null || json.isBlank()) {
            return null
        }

        return TimelineFile.fromJson(json)
    }

    private fun fetchFile(request: FileRequest) {
        // isAlreadyDownloaded sets the task result itself, so returning early still completes the
        // request.
        if (isAlreadyDownloaded(request)) return

        var activeConnection: HttpURLConnection? = null
        try {
            val connection: HttpURLConnection
            // Only URLs starting with "https" get the HttpsURLConnection cast. A failed cast is
            // caught below and becomes the task's error.
            if (request.url.startsWith("https")) {
                connection = URL(request.url).openConnection() as HttpsURLConnection
            } else {
                connection = URL(request.url).openConnection() as HttpURLConnection
            }

            activeConnection = connection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Cookie", request.headers.get()["Cookie"])
            // On a first attempt redirects are not followed, so a 302 surfaces here as an
            // IOException whose message is exactly "302". handleUrlDownload and handleUrlCache
            // match that message and retry with isRetry true, which follows redirects and forces
            // fresh cookies.
            connection.instanceFollowRedirects = request.isRetry
            connection.connect()

            if (connection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                throw IOException(HttpURLConnection.HTTP_MOVED_TEMP.toString())
            }

            val responseStream = connection.inputStream
            writeToFile(request, responseStream)

            request.completionSource.setResult(request.file.absolutePath)
        } catch (castException: ClassCastException) {
            request.completionSource.setError(castException)
        } catch (protEx: ProtocolException) {
            // The device details are added only to the copy sent to analytics; the task gets the
            // original exception.
            var newMessage = protEx.message
            newMessage += "  "
            newMessage += "\nDeviceInfo: ${DeviceUtils.describeDevice()} "
            newMessage += "\nDevice: ${Build.DEVICE} "
            newMessage += "\nModel: ${Build.MODEL} "
            newMessage += "\nABI: ${Build.SUPPORTED_ABIS.joinToString(", ")} "
            newMessage += "\nManuf: ${Build.MANUFACTURER} "

            ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(ProtocolException(newMessage))
            request.completionSource.setError(protEx)
        } catch (ioException: IOException) {
            request.completionSource.setError(ioException)
        } finally {
            activeConnection?.disconnect()
        }
    }

    /**
     * A fault or cancellation at any step skips the later onSuccessTask steps and passes straight
     * to the returned task.
     */
    private fun prepareRequest(request: FileRequest): Task<String> {

        return resolveWebUrl(request.url, request.webDomain)
            .onSuccessTask { fetchCookies(it.result, request.isRetry) }
            .onSuccessTask {
                // The headers are stored before startRequest because fetchFile reads the Cookie
                // entry from this Capture.
                request.headers.set(it.result)
                startRequest(request)
            }
    }

    /**
     * Used for timeline items. It authenticates with the access token and tenant header rather
     * than cookies. An existing non-empty file returns at once, without the size check that
     * isAlreadyDownloaded applies.
     */
    private fun downloadIfMissing(request: FileRequest): Task<String> {

        if (request.file.exists() && request.file.length() > 0L) {
            return Task.forResult(request.file.absolutePath)
        }

        // The Task returned by callInBackground is not kept. The outcome reaches callers only
        // through completionSource, whose task is returned below.
        Task.callInBackground {

            var openConnection: HttpsURLConnection? = null
            try {

                val tenantInfo = tenantInfoService.tenantInfo
                val tenantGuid = tenantInfo.tenantGuid
                val auth = ServiceLocator.Instance
                        .require(IAuthenticationService::class.java)
                        .getAccessToken()

                // This cast assumes an https URL. A ClassCastException for any other URL lands in
                // the generic catch and faults the task.
                val connection: HttpsURLConnection = URL(request.url).openConnection() as HttpsURLConnection
                openConnection = connection
                connection.requestMethod = "GET"
                connection.setRequestProperty("User-Agent","interact-app-agent")
                connection.setRequestProperty("Authorization", "Bearer $auth")
                connection.setRequestProperty("X-Tenant", tenantGuid)
                connection.connect()


                connection.responseCode
                // contentLength is -1 when the server sends no length. totalBytes is then -1,
                // large stays false and the length check below is skipped.
                val totalLength = connection.contentLength
                val hasContentLength = totalLength != -1;

                request.totalBytes = totalLength.toLong();

                if(hasContentLength){
                    totalLength.toString()
                }

                val input = connection.inputStream
                writeToFile(request, input)

                // For example, an expected 4,000,000 bytes with 3,999,000 on disk deletes the file
                // and fails the task.
                if(hasContentLength && request.file.length() != request.totalBytes){
                    val errorMessage = "File length mismatch, expected $totalLength bytes, size on disk ${request.file.length()} bytes"
                    request.file.delete()
                    throw IOException(errorMessage)
                }


                request.completionSource.setResult(request.file.absolutePath)
            } catch (ex: InterruptedIOException) {

                // Cancellation has already completed the source, and completing it again would
                // throw. Only interruptions that are not cancellations become errors.
                if(!request.completionSource.task.isCancelled)
                    request.completionSource.setError(ex)
            } catch (ex: Exception) {
                request.completionSource.setError(ex)
            } finally {
                request.completionSource.task.isCancelled
                openConnection?.disconnect()
            }
        }

        return request.completionSource.task
    }

    /**
     * Reports the outcome of one work item to the ResultReceiver carried in its intent, using
     * DownloadResult ordinals as result codes.
     */
    private fun onTaskCompleted(task: Task<String>, intent: Intent) {
        try {
            val receiver: ResultReceiver = intent.getParcelableExtra("receiver") ?: throw IllegalArgumentException("Intent.Receiver in onTaskCompleted was null")

            val bundle = Bundle()
            val requestKey = intent.getStringExtra("requestKey")
            // Removing the entry frees the key, so a later request for the same file starts fresh.
            // A request deduplicated by registerRequest has no requestKey extra, so request is
            // null and the map is left alone.
            val request = requestKey?.let { pendingDownloads.remove(it) }

            //update the notification after a short delay
            handler.postDelayed({
                // notifyState runs 200 ms later on the shared handler. It does nothing for a null
                // request.
                this.notifyState(request, task)
            }, 200)

            // Echoing the item JSON and filename lets the receiver tell which download this result
            // belongs to.
            copyExtras(bundle, intent)

            when {
                task.isCancelled -> {
                    // The partial or stale file is deleted so it cannot pass a later
                    // exists-and-non-empty check.
                    request?.file?.delete()
                    receiver.send(DownloadResult.Cancelled.ordinal, bundle)
                }
                task.isFaulted -> {
                    request?.file?.delete()

                    // The exception travels in the bundle as a Serializable.
                    bundle.putSerializable("exception", task.error)
                    receiver.send(DownloadResult.Failed.ordinal, bundle)
                }
                else -> {
                    // The result is the absolute path of the written file.
                    bundle.putString("path", task.result)
                    receiver.send(DownloadResult.Success.ordinal, bundle)
                }
            }
        } catch (ex: Exception) {
            // Failures here, such as a missing receiver, are only logged; no result is sent.
            ex.message?.let { Log.w("DownloadService", it) }
            Task.forError<String>(IllegalArgumentException(ex.message))
        }
    }

    /**
     * Rejects items without a GUID, because the GUID is the request key.
     */
    private fun handleTimelineDownload(timelineItem: TimelineFile, intent: Intent) : Task<String> {
        if (timelineItem.fileGuid.isNullOrBlank()) {
            return Task.forError(IllegalArgumentException("Timeline item must include a GUID"))
        }

        // registerRequest returns the already running task when the same GUID is pending.
        // Otherwise the new request is registered and started.
        val request = TimelineFileRequestDownload(timelineItem.copy())
        return registerRequest(request, intent)
                ?: downloadIfMissing(request)
    }

    private fun handleUrlDownload(pathIn: String, nameIn: String, intent: Intent) : Task<String> {

        if(pathIn.isEmpty()){
            return Task.forError(IllegalArgumentException("Download item must include a path"))
        }

        // The key is the resolved URL, so two requests for the same URL share one task whatever
        // their filenames.
        val request = URLRequestDownload(urlInput = pathIn, uniqueFilename = nameIn)
        return registerRequest(request, intent)
                ?: prepareRequest(request).continueWithTask {
                    var task = it
                    // A single retry is made, and only when the fault message is exactly "302"
                    // from fetchFile. The retry is a new request that is not placed in
                    // pendingDownloads.
                    if(task.isFaulted && "302" == task.error?.message){
                        val newRequest = URLRequestDownload(urlInput = pathIn, uniqueFilename = nameIn, isRetry = true)
                        task = prepareRequest(newRequest)
                    }

                    task
                }
    }

    /**
     * A non-empty file counts as downloaded unless the timeline model gives a nonzero size that
     * differs. For example, size 2048 with 1024 bytes on disk means re-download, and size 0
     * accepts any non-empty file.
     */
    private fun isAlreadyDownloaded(request: FileRequest): Boolean {
        var alreadyDownloaded = request.file.exists() && request.file.length() > 0
        if (alreadyDownloaded) {
            // Subclasses not listed, such as CacheToDownloadRequest, never count as already
            // downloaded.
            when (request) {
            is TimelineFileRequestCache -> {
                if(request.timelineFile.size != 0L && request.timelineFile.size != request.file.length()){
                    alreadyDownloaded = false
                }
            }
            is TimelineFileRequestDownload -> {
                if(request.timelineFile.size != 0L && request.timelineFile.size != request.file.length()){
                    alreadyDownloaded = false
                }
            }
            is URLRequestDownload -> Unit //no size associated with this
                is URLRequestCache -> Unit //no size associated with this
            else -> alreadyDownloaded = false
            }
        }

        // Completing the source here lets fetchFile return early while callers still receive the
        // path.
        if (alreadyDownloaded) {
            request.completionSource.setResult(request.file.absolutePath)
        }
        return alreadyDownloaded
    }

    /**
     * Missing extras are stored as null values.
     */
    private fun copyExtras(bundle: Bundle, intent: Intent) {
        bundle.putString("timelineItem", intent.getStringExtra("timelineItem"))
        bundle.putString("filename", intent.getStringExtra("filename"))
    }

    private fun handleTimelineCache(timelineItem: TimelineFile, intent: Intent) : Task<String> {
        if (timelineItem.fileGuid.isNullOrBlank()) {
            return Task.forError(IllegalArgumentException("Timeline item must include a GUID"))
        }

        // Unlike the download path, the model is passed on without copying.
        val request = TimelineFileRequestCache(timelineItem)
        return registerRequest(request, intent)
                ?: downloadIfMissing(request)
    }

    private fun handleUrlCache(pathIn: String, nameIn: String, intent: Intent) : Task<String> {

        if(pathIn.isEmpty()){
            return Task.forError(IllegalArgumentException("Download item must include a path"))
        }

        val request = URLRequestCache(urlInput = pathIn, uniqueFilename = nameIn)
        return registerRequest(request, intent)
                ?: prepareRequest(request).continueWithTask {
                    var task = it
                    if(task.isFaulted && "302" == task.error?.message){
                        val newRequest = URLRequestCache(urlInput = pathIn, uniqueFilename = nameIn, isRetry = true)
                        task = prepareRequest(newRequest)
                    }

                    task
                }
    }

    /**
     * Returns the pending task for a duplicate key. Otherwise it registers the request, tags the
     * intent with requestKey for onTaskCompleted and returns null. The get and the put are two
     * separate map operations.
     */
    private fun registerRequest(request: FileRequest, intent: Intent): Task<String>? {
        pendingDownloads[request.key]?.let {
            return it.completionSource.task
        }

        pendingDownloads.put(request.key, request)
        intent.putExtra("requestKey", request.key)
        return null
    }

    private fun resolveWebUrl(url: String, webDomain: String): Task<String> {
        // URL requests store webDomain followed by the path without its leading slash. For
        // example, webDomain followed by "files/a" becomes "/files/a" here.
        val finalUrl = "/" + url.removePrefix(webDomain)
        val resolver = ServiceLocator.Instance.require(IWebRouteService::class.java)

        return resolver.resolveRouteWithOptions(finalUrl, false)
    }

    /**
     * Completes with a map holding one Cookie entry.
     */
    private fun fetchCookies(url:String, forceRefresh: Boolean): Task<HashMap<String, String>> {
        val cookieMap = HashMap<String, String>()
        val manager = CookieManager.getInstance()

        val cookieValue: String? = manager.getCookie(url)
        // A stored cookie is reused unless forceRefresh is set, which a redirect retry does.
        if (cookieValue != null && !forceRefresh) {
            cookieMap.put("Cookie", cookieValue)
            return Task.forResult(cookieMap)
        }

        val completionSource = TaskCompletionSource<HashMap<String, String>>()

        // The auth page is loaded only after the session cookies have been cleared, so the cookie
        // found afterwards comes from this new load.
        manager.removeSessionCookies(ValueCallback {
            loadAuthPage(completionSource, url)
        })

        return completionSource.task
    }

    private fun loadAuthPage(completionSource: TaskCompletionSource<HashMap<String, String>>, authUrl: String) {
        // The WebView is created and used on the main thread, as Android requires.
        ThreadHelper.runOnMainThread(Runnable {
            val wv = WebView(contextService.context)

            wv.webViewClient = PageListeningClient(completionSource, authUrl)
            wv.loadUrl(authUrl)
            // The WebView is destroyed on the UI thread once the cookie task finishes, whatever
            // its outcome.
            completionSource.task.continueWith(Continuation<HashMap<String, String>, Unit> { wv.destroy() }, Task.UI_THREAD_EXECUTOR)
        })
    }

    /**
     * The network work is handed to a background thread, and the caller gets the request's task at
     * once.
     */
    private fun startRequest(request: FileRequest): Task<String> {
        ThreadHelper.runInBackground {
            fetchFile(request)
        }
        return request.completionSource.task
    }

    private fun writeToFile(request: FileRequest, responseStream: InputStream) {
        // Opening with append false truncates any earlier content. Both streams are closed by use.
        FileOutputStream(request.file, false).use {
            responseStream.use { input -> copyStream(input, it, request) }
            it.flush()
        }
    }

    /**
     * Copies in 8 KiB chunks. For example, a 20,000-byte stream read in full chunks writes 8192,
     * 8192 and then 3616 bytes and returns 20,000.
     */
    fun copyStream(input: InputStream, output: OutputStream, request: FileRequest): Long {
        val buffer = ByteArray(8 * 1024)

        var count: Int = input.read(buffer)
        var bytesCopied: Long = 0
        while (count != -1) {
            // Cancellation is checked before every write, so at most one more buffer is written
            // after a cancel.
            if (request.completionSource.task.isCancelled) {
                var ie = InterruptedIOException("Task has been cancelled")
                ie.bytesTransferred = request.bytesTransferred.toInt()
                throw ie;
            }
            output.write(buffer, 0, count)
            bytesCopied += count.toLong()
            // This is volatile and is read by ProgressUpdateRunnable and notifyState on the
            // handler thread.
            request.bytesTransferred = bytesCopied

            count = input.read(buffer)
        }
        return bytesCopied
    }

    /**
     * Requests marked notified, which are the cache requests, never touch notifications here.
     */
    private fun notifyState(request: FileRequest?, task: Task<String>) {
        if (request == null) return
        if (request.notified) return

        // A success with bytesTransferred 0, such as a file already on disk, shows no completed
        // notification. A fault or cancellation dismisses it.
        if (!task.isFaulted && !task.isCancelled) {
            if (request.bytesTransferred > 0L)
                notificationService.updateDownloadNotification(applicationContext, request)
        } else {
            notificationService.dismissDownloadNotification(applicationContext, request)
        }
    }


    /**
     * Detects when the auth page has set a cookie for authUrl, and then completes the cookie task.
     */
    inner class PageListeningClient(
            tcs: TaskCompletionSource<HashMap<String, String>>,
            fullAuthUrl: String
    ) : WebViewClient() {

        private val completionSource = tcs
        private val authUrl = fullAuthUrl
        private val cookies: HashMap<String, String> = HashMap()
        private val cookieManager = CookieManager.getInstance()

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Every finished page, including redirect hops, checks the cookie store. The try-set
            // calls ignore completion after the first one.
            val cookieValue = cookieManager.getCookie(authUrl)

            if (cookieValue != null) {
                cookies["Cookie"] = cookieValue
                completionSource.trySetResult(cookies)
            } else if (url == authUrl) {
                completionSource.trySetError(IOException("Failed to authenticate"))
            }
        }
    }

    inner class URLRequestDownload(urlInput: String, uniqueFilename: String, isRetry: Boolean = false) : FileRequest() {
        private val retry = isRetry
        val filename = uniqueFilename
        /**
         * For example, "/files/a" becomes webDomain + "files/a", while absolute http or https URLs
         * are kept as given.
         */
        override val url:String = if(!urlInput.startsWith("http")){ webDomain + urlInput.removePrefix("/") } else {urlInput}
        override val file: File = File(Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DOWNLOADS, filename)
        override val key: String = url
        override val title: String = filename;
        override val isRetry: Boolean get() = retry
    }

    inner class URLRequestCache(urlInput: String, uniqueFilename: String, isRetry: Boolean = false) : FileRequest(){
        private val retry = isRetry
        init {
            // Setting notified keeps cache fetches out of the progress poll and out of
            // notifyState.
            notified = true
        }

        val filename = uniqueFilename
        override val url = if(!urlInput.startsWith("http")){ webDomain + urlInput.removePrefix("/") } else {urlInput}
        override val file = File(contextService.context.cacheDir, filename)
        override val key: String = url
        override val title: String = filename;
        override val isRetry: Boolean get() = retry
    }

    /**
     * In these initializers, the name timelineFile refers to the constructor parameter, not the
     * property. So url and key come from the original item rather than from the copy whose path
     * points at the local file.
     */
    inner class TimelineFileRequestDownload(timelineFile: TimelineFile, isRetry: Boolean = false) : FileRequest() {
        private val retry = isRetry
        //Q: should we download direct to external, or just move over to external when complete?
        val fileName:String = FilesHelper.getDownloadsRelativePath(timelineFile.titleParam)
        override val file: File = File(Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DOWNLOADS, fileName)
        val timelineFile: TimelineFile = timelineFile.copy(path = "file://" + file.absolutePath, titleParam = fileName)
        override val url:String = timelineFile.getUrl(tenantInfoService.tenantInfo.apiDomain)
        override val key: String = timelineFile.fileGuid
        override val title: String = fileName;
        override val isRetry: Boolean get() = retry
    }

    inner class TimelineFileRequestCache(timelineFile: TimelineFile, isRetry: Boolean = false) : FileRequest() {
        private val retry = isRetry
        init {
            notified = true
        }

        /**
         * The original model is kept. The cache file is named fileGuid plus extension, to match
         * copyCachedToDownloads and isCached.
         */
        val timelineFile = timelineFile
        val cacheName = timelineFile.fileGuid + timelineFile.extension
        override val file = File(contextService.context.cacheDir, cacheName)
        override val key = timelineFile.fileGuid
        override val title = timelineFile.titleParam
        override val url = timelineFile.getUrl(tenantInfoService.tenantInfo.apiDomain)
        override val isRetry: Boolean get() = retry
    }

    /**
     * Describes an already finished copy from cache to Downloads for the notification service. Its
     * key and url are empty.
     */
    class CacheToDownloadRequest(timelineFile: TimelineFile, file: File) : FileRequest(){
        override val key: String = ""
        override val file: File = file
        override val title: String = file.name
        override val url: String = ""
        override val isRetry: Boolean get() = false

        init {
            // This runs after the base initializer, so it overrides the default false no matter
            // what size the file has.
            large = true
        }

        val timelineFile: TimelineFile = timelineFile.copy(path = "file://" + file.absolutePath, titleParam = file.name)
    }

    abstract class FileRequest {
        /**
         * Read when each request is constructed. Subclass url initializers can use it because base
         * class properties are initialized first.
         */
        val webDomain: String = DownloadService.tenantInfoService.currentWebDomain
        val completionSource: TaskCompletionSource<String> = TaskCompletionSource()
        val headers: Capture<HashMap<String, String>> = Capture()

        abstract val key: String
        abstract val url: String;
        abstract val file: File
        abstract val title: String
        abstract val isRetry: Boolean;
        var notified = false
        /**
         * These are volatile because the download thread writes them while the handler thread
         * reads them.
         */
        @Volatile  var bytesTransferred: Long = 0
        @Volatile var totalBytes: Long = 0
            set(value) {
                field = value;
                // The threshold is 3 MiB, which is 3,145,728 bytes. For example, 4,000,000 sets
                // large to true, while an unknown length of -1 sets it to false.
                large = value > 1024*1024*3;
            }
        @Volatile var large: Boolean = false
    }

    /**
     * Callbacks run on the shared handler. resultCode must be a DownloadResult ordinal, since it
     * indexes values() directly.
     */
    private class DownloadResultReceiver(receiver: IDownloadResultReceiver)
        : ResultReceiver(handler) {

        /**
         * The weak reference keeps queued work from holding the caller alive. If the caller has
         * been collected, the result is dropped.
         */
        private val receiverRef: WeakReference<IDownloadResultReceiver> = WeakReference(receiver)

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            receiverRef.get()?.onDownloadResult(DownloadResult.values()[resultCode], resultData)
        }
    }

    /**
     * Runs every 200 ms on the shared handler and passes only requests not marked notified to the
     * notification service.
     */
    private class ProgressUpdateRunnable : Runnable{
        override fun run() {
            //notify the notification service
            notificationService.showDownloadNotifications(contextService.context, pendingDownloads.values.filter { !it.notified } )
            // An empty map stops the loop; scheduleProgressUpdate restarts it on the next work
            // item.
            if(pendingDownloads.isEmpty())
                handler.removeCallbacks(progressUpdateRunnable)
            else
                handler.postDelayed(progressUpdateRunnable, 200)
        }

    }
    //endregion
}
