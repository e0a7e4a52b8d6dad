/*
 * Presents the screen for writing a timeline post, a timeline comment, a blog post comment or a
 * reply to a blog comment, with the mode fixed by the state passed in. It reads the item being
 * answered from the intent, collects attachments from the camera, the video recorder, the gallery
 * and the file picker, and sorts returned URIs into media and document lists that it shares with
 * the view. The submit handlers check the text, pass text and files to the timeline, blog or
 * upload services, and then finish the activity. Name and asset id are fetched once at
 * construction, and callers that arrive earlier get pending tasks that the fetch completes.
 */
package com.prirera.interact.composerPostText.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.CameraRecordActivity
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogComment
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.composerPostText.interfaces.IComposerPostTextPresenter
import com.prirera.interact.composerPostText.viewimpls.FileType
import com.prirera.interact.composerPostText.viewimpls.IComposerPostTextView
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.enums.PrepareUploadStatus
import com.prirera.interact.events.PostPreviewEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.extensions.hasCameraPermission
import com.prirera.interact.extensions.hasReadonlyStoragePermission
import com.prirera.interact.extensions.hasStoragePermission
import com.prirera.interact.extensions.hasVideoPermission
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.interfaces.IUploadResultReceiver
import com.prirera.interact.interfaces.IUploadService
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import com.prirera.interact.services.UploadServiceForHandlingAttachments
import com.squareup.otto.Bus
import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap

class ComposerPostTextPresenter(private val activity: Activity, override val state: ComposerPostTextState) : BasePresenter<IComposerPostTextView>(), IComposerPostTextPresenter, IUploadResultReceiver {

    /**
     * Each service is resolved once from the ServiceLocator when the presenter is built, so each
     * one must be registered before the composer screen opens.
     */
    private val timelineLikesService: ITimelineLikesAndCommentsService = ServiceLocator.Instance.require(ITimelineLikesAndCommentsService::class.java)
    private val blogLikesService: IBlogPostLikesAndCommentsService = ServiceLocator.Instance.require(IBlogPostLikesAndCommentsService::class.java)
    private val personService: IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)
    private val uploadService: IUploadService = ServiceLocator.Instance.require(IUploadService::class.java)
    /**
     * The value -1 means the person fetch has not finished yet, and fetchUserAssetId tests for
     * exactly this value.
     */
    private var assetId = -1
    /**
     * This is a pending source that is handed out while assetId is still -1, and the init callback
     * completes it.
     */
    private var assetIdTcs: TaskCompletionSource<Int>? = null
    /**
     * Only loadItemFromIntent sets this, and only for the three comment states with a non-blank
     * extra. Any cast or getter that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: Any
    private var username: String? = null
    private var usernameTcs: TaskCompletionSource<String>? = null
    private val imageExtension = ".jpg"
    private val videoExtension = ".mp4"

    /**
     * Holds the content URI of the file that was last created as a capture target by recordVideo
     * or takePhoto.
     */
    var mediaUri: Uri? = null
    /**
     * The upload limit in megabytes comes from an integer resource and is passed to prepareUpload
     * for every added URI.
     */
    private val maxUploadSizeMb = activity.resources.getInteger(R.integer.maxTimelineUploadSizeMb).toLong()

    /**
     * These are the same list instances the view receives in attachView. The move and remove
     * methods change them first and then tell the view by index, so both sides must stay in the
     * same order.
     */
    val mediaFiles = ArrayList<File>()
    val documentFiles = ArrayList<File>()
    /**
     * Maps an original URI to the path of its converted cached file. A new entry is made only when
     * getSafeImageUri returned a different URI, so the containsKey check in addUris skips only
     * converted URIs that were added before.
     */
    private var uriToPathMap: MutableMap<Uri, String> = HashMap()

    init {
        // Both fields are set before the pending sources are completed, so any later fetch call
        // returns the stored value at once and makes no new source.
        personService.fetchCurrentPerson().onSuccess { t ->
            assetId = t.result!!.assetId
            username = t.result!!.fullName!!
            usernameTcs?.setResult(username)
            assetIdTcs?.setResult(assetId)
        }
    }

    /**
     * The reply is sent without waiting for its result, and the activity closes straight away. The
     * cast requires the BlogPostReplyToComment state.
     */
    private fun submitCommentReply(comment: String) {
        view?.setKeyboardVisibility(false)
        blogLikesService.replyToComment(item as BlogComment, comment)
        suppressBiometricLock()
        activity.finish()
    }

    // Suppresses the biometric lock prompt.
    private fun suppressBiometricLock() {
        BiometricHelper.suppress(true)
    }

    /**
     * Text made only of whitespace is rejected. The empty onSuccess means the comment call is not
     * awaited before finish.
     */
    override fun onAddTimelineCommentsClick() {
        val comment = view?.getFullText() ?: ""
        if (comment.trim().isNotEmpty()) {
            timelineLikesService.addComment(item as TimelineItem, comment).onSuccess { }
            suppressBiometricLock()
            activity.finish()
        } else {
            val s = activity.resources.getString(R.string.dialog_comment_post_empty)
            PopupHelper.showMessage(activity, s)
        }
    }

    /**
     * When the permission is missing, only the request is made, and recording does not start in
     * this call.
     */
    override fun recordVideoWithPermission() {
        if (!activity.hasVideoPermission()) {
            PermissionsHelper.requestMediaPermissions(activity)
        } else {
            recordVideo(activity)
        }
    }

    override fun showKeyboard() {
        view?.setKeyboardVisibility(true)
    }

    /**
     * The JSON extra is parsed into the type the state expects. TimelinePost falls into the else
     * branch and leaves item unset.
     */
    override fun loadItemFromIntent() {
        val jItem = activity.intent.getStringExtra("item")
        if (!StringHelper.isBlank(jItem)) {
            when (state) {
                ComposerPostTextState.TimelineComment
                -> item = AssetsHelper.fromJson(jItem, TimelineItem::class.java)!!
                ComposerPostTextState.BlogPostReplyToComment -> item = AssetsHelper.fromJson(jItem, BlogComment::class.java)!!
                ComposerPostTextState.BlogPostComment -> item = AssetsHelper.fromJson(jItem, BlogPostItem::class.java)!!
                else -> {}
            }
            // The commented item is shown for every state except TimelinePost, but only when the
            // extra is not blank.
            if (state != ComposerPostTextState.TimelinePost) {
                view?.showCommentedItem()
            }
        }
    }

    /**
     * The recorder gets both the file path and its content URI. Request code 103 tells its result
     * apart from codes 100, 101 and 102, which the other launchers use.
     */
    override fun recordVideo(activity: Activity) {
        val file = UploadServiceForHandlingAttachments.createUploadFile(videoExtension)
        mediaUri = activity.getContentProviderUri(file)
        val intent = Intent(activity, CameraRecordActivity::class.java)
        intent.putExtra("path", file.path)
        intent.putExtra("uri", mediaUri.toString());
        activity.startActivityForResult(intent, 103)
        suppressBiometricLock()
    }

    /**
     * With EXTRA_OUTPUT set, the camera app writes the full picture to mediaUri instead of
     * returning a thumbnail.
     */
    override fun takePhoto(activity: Activity) {
        val file = UploadServiceForHandlingAttachments.createUploadFile(imageExtension)
        mediaUri = activity.getContentProviderUri(file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
        activity.startActivityForResult(intent, 100)
        suppressBiometricLock()
    }

    /**
     * The gallery opens in its default mode and returns under request code 101.
     */
    override fun openGallery() {
        val intent = Intent(activity, Gallery::class.java)
        intent.putExtra(Gallery.extraTitle, activity.resources.getString(R.string.timeline_select_media_from_gallery))
        intent.putExtra(Gallery.extraMode, Gallery.defaultMode)
        activity.startActivityForResult(intent, 101)
        suppressBiometricLock()
    }

    override fun openFilePicker(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.type = "*/*"
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.choose_a_file)),
                102)
        suppressBiometricLock()
    }

    /**
     * Passing this as the receiver routes the upload outcome to onUploadResult.
     */
    private fun submitBlogPostComment(comment: String, files: ArrayList<File>) {
        view?.setKeyboardVisibility(false)
        blogLikesService.addCommentWithAttachments(item as BlogPostItem, comment, files, this)
        suppressBiometricLock()
        activity.finish()
    }

    /**
     * With attachments, the upload takes the text read again from the view, and the preview event
     * carries the file list. Without attachments, only the text is uploaded. The event is posted
     * after the upload starts and before the activity finishes.
     */
    private fun publishTimelinePost(comment: String, files: ArrayList<File>) {
        view?.setKeyboardVisibility(false)

        val e = PostPreviewEvent(comment)

        if(!files.isNullOrEmpty()){
            e.attachments = files
            uploadService.uploadTimelinePostWithAttachments(files, view?.getFullText() ?: "", this)
        }
        else{
            uploadService.uploadTimelinePost(comment, this)
        }

        ServiceLocator.Instance.require(Bus::class.java).post(e)

        suppressBiometricLock()
        activity.finish()
    }

    /**
     * Media files come before documents in the combined copy. The checks run in order: text
     * present submits with any files, "  " plus one photo shows the with-image message, and no
     * text and no files shows the plain empty message.
     */
    override fun onAddBlogPostCommentClick() {
        val comment = view?.getFullText() ?: ""
        val files = ArrayList(mediaFiles + documentFiles)

        if (comment.trim().isNotEmpty()) {
            submitBlogPostComment(comment, files)
        } else if (files.any()) {
            PopupHelper.showMessage(activity, activity.resources.getString(R.string.dialog_comment_post_empty_with_image))
        } else {
            PopupHelper.showMessage(activity, activity.resources.getString(R.string.dialog_comment_post_empty))
        }
    }

    /**
     * Uses the same order of checks as onAddBlogPostCommentClick, but with the timeline post
     * messages.
     */
    override fun onPostToTimelineClick() {
        val comment = view?.getFullText() ?: ""
        val files = ArrayList(mediaFiles + documentFiles)

        if (comment.trim().isNotEmpty()) {
            publishTimelinePost(comment, files)
        } else if (files.any()) {
            PopupHelper.showMessage(activity, activity.resources.getString(R.string.dialog_timeline_post_empty_with_image))
        } else {
            PopupHelper.showMessage(activity, activity.resources.getString(R.string.dialog_timeline_post_empty))
        }
    }

    /**
     * Replies carry no attachments, so only the text is checked.
     */
    override fun onReplyToCommentClick() {
        val comment = view?.getFullText() ?: ""
        if (comment.trim().isNotEmpty()) {
            submitCommentReply(comment)
        } else {
            val s = activity.resources.getString(R.string.dialog_comment_post_empty)
            PopupHelper.showMessage(activity, s)
        }
    }

    /**
     * If storage permission is missing, the call only requests it and the gallery stays closed.
     */
    override fun openGalleryWithPermission() {
        if (!activity.hasStoragePermission()) {
            PermissionsHelper.requestStoragePermissions(activity)
        } else {
            openGallery()
        }
    }

    /**
     * This needs only read access, and the file picker does not open in the same call that
     * requests it.
     */
    override fun openFilePickerWithPermission() {
        if (!activity.hasReadonlyStoragePermission()) {
            PermissionsHelper.requestReadStorage(activity)
        } else {
            openFilePicker(activity)
        }
    }

    /**
     * Both camera and storage are requested together, because takePhoto writes into a new upload
     * file.
     */
    override fun openCamera() {
        if (!activity.hasCameraPermission()) {
            PermissionsHelper.requestCameraAndStorage(activity)
        } else {
            takePhoto(activity)
        }
    }

    override fun fetchUserName(): Task<String> {
        // Copying to a local val lets Kotlin smart-cast the mutable property to non-null.
        val u = username
        if (u != null) return Task.forResult(u)
        // Calls made before the person fetch finishes share one pending task, which the init
        // callback completes. A new source is made only when none exists or isCompleted is true for the
        // current one.
        if (usernameTcs == null || usernameTcs!!.task.isCompleted) {
            usernameTcs = TaskCompletionSource()

        }
        return usernameTcs!!.task
    }

    /**
     * The view gets the live lists rather than copies, so it sees every change this presenter
     * makes to them.
     */
    override fun attachView(view: IComposerPostTextView) {
        super.attachView(view)
        view.setAttachments(this, mediaFiles, documentFiles)

        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager;
        val cameras = manager.cameraIdList

        // An empty camera list hides the camera buttons as soon as the view is attached.
        if(cameras.isEmpty()) view.hideCameraButtons()
    }

    /**
     * Moves the element at from to index to by adjacent swaps, shifting the ones between by one.
     * For example, from=1 and to=3 on [A,B,C,D] swaps at (1,2) then (2,3), giving [A,C,D,B]. When
     * from equals to, nothing is swapped but the view is still told.
     */
    override fun moveMedia(from: Int, to: Int) {
        if (from < to) {
            (from until to).forEach { i ->
                Collections.swap(mediaFiles, i, i + 1)
            }
        } else if (from >= to + 1) {
            (from downTo to + 1).forEach { i ->
                Collections.swap(mediaFiles, i, i - 1)
            }
        }
        view?.moveAttachment(FileType.Media, from, to)
    }

    override fun moveDocument(from: Int, to: Int) {
        // Same reordering as moveMedia, applied to documentFiles.
        if (from < to) {
            (from until to).forEach { i ->
                Collections.swap(documentFiles, i, i + 1)
            }
        } else if (from >= to + 1) {
            (from downTo to + 1).forEach { i ->
                Collections.swap(documentFiles, i, i - 1)
            }
        }
        view?.moveAttachment(FileType.Document, from, to)
    }

    override fun removeDocument(file: File) {
        // The index must be read before removal, because indexOf gives -1 afterwards. A file that
        // is not in the list also yields -1, which is still passed to the view.
        val i = documentFiles.indexOf(file)
        documentFiles.remove(file)
        view?.removeAttachment(FileType.Document, i)
    }

    override fun removeMedia(file: File) {
        // Read before removal for the same reason as in removeDocument.
        val i = mediaFiles.indexOf(file)
        mediaFiles.remove(file)
        view?.removeAttachment(FileType.Media, i)
        // filter returns a new read-only map. Copying it back drops the entry for the removed
        // file, so addUris can accept that URI again.
        val tempMap = uriToPathMap.filter { i -> i.value != file.toString() }

        //Removes any URI pointing to a no longer available file.
        uriToPathMap = LinkedHashMap()

        tempMap.forEach { e -> uriToPathMap[e.key] = e.value }
    }

    /**
     * Each of the four getters below picks its field by state, and the cast must match the type
     * loadItemFromIntent stored. The when covers every state without an else branch, so adding a
     * state makes these getters fail to compile until it is handled.
     */
    override val authorName: String?
        get() = when (state) {
            ComposerPostTextState.TimelinePost, ComposerPostTextState.TimelineComment
            -> (item as TimelineItem)?.actorTitle
            ComposerPostTextState.BlogPostComment -> (item as BlogPostItem)?.owner?.name
            ComposerPostTextState.BlogPostReplyToComment -> (item as BlogComment)?.actorName
        }

    override val authorAssetId: Int?
        get() = when (state) {
            ComposerPostTextState.TimelinePost, ComposerPostTextState.TimelineComment
            -> (item as TimelineItem)?.assetId
            ComposerPostTextState.BlogPostComment -> (item as BlogPostItem)?.owner?.assetId
            ComposerPostTextState.BlogPostReplyToComment -> (item as BlogComment)?.assetId
        }

    override val authorId: Int?
        get() = when (state) {
            ComposerPostTextState.TimelinePost, ComposerPostTextState.TimelineComment
            -> (item as TimelineItem)?.actorId
            ComposerPostTextState.BlogPostComment -> (item as BlogPostItem)?.owner?.id
            ComposerPostTextState.BlogPostReplyToComment -> (item as BlogComment)?.actorId
        }

    override val itemText: String?
        get() = when (state) {
            ComposerPostTextState.TimelinePost, ComposerPostTextState.TimelineComment
            -> (item as TimelineItem)?.actionText
            ComposerPostTextState.BlogPostComment -> (item as BlogPostItem)?.title
            ComposerPostTextState.BlogPostReplyToComment -> (item as BlogComment)?.data
        }

    /**
     * Follows the same pending-source pattern as fetchUserName, with -1 in place of null.
     */
    override fun fetchUserAssetId(): Task<Int> {
        if (assetId != -1) {
            return Task.forResult(assetId)
        } else {
            if (assetIdTcs == null || assetIdTcs!!.task.isCompleted) {
                assetIdTcs = TaskCompletionSource()
            }
            return assetIdTcs!!.task
        }
    }

    /**
     * Only Success has an effect, and it posts the same timeline refresh event whichever upload
     * this receiver was passed to.
     */
    override fun onUploadResult(resultCode: DownloadResult, bundle: Bundle?){
        when (resultCode) {
            DownloadResult.Success -> ServiceLocator.Instance.require(Bus::class.java).post(TimelineWidgetRefreshEvent(TimelineWidgetRefreshEvent.Sender.PostToTimeline))
            DownloadResult.Cancelled, DownloadResult.Failed -> return
        }
    }

    /**
     * A single URI goes through addUris, so the checks and popups are the same for one URI as for
     * many.
     */
    override fun addUri(uri: Uri) {
        addUris(arrayListOf(uri))
    }

    /**
     * Each URI not yet in uriToPathMap is prepared into a cached file, and the cached file joins
     * the media list if its extension is raster and the document list otherwise. Files already in
     * a list are skipped. After the loop, at most one popup is shown, and each list is refreshed
     * only if something was added to it.
     */
    override fun addUris(uris: ArrayList<Uri>) {
        var tooLarge = false
        var fileOpenFailed = false
        var addedFileToMedia = false
        var addedFileToDocs = false

        uris.forEach { uri ->
            if(!uriToPathMap.containsKey(uri)){
                // Whether to convert is decided from the display name's extension. Which list the
                // file joins is decided later from the cached file's extension.
                val f = if(FilesHelper.isImageFile(FilesHelper.getFileExtension(FilesHelper.getDisplayName(activity, uri)))) ImageHelper.getSafeImageUri(activity, uri) else uri
                // The status decides what happens next: TooLarge or OpenFailed only sets a flag
                // and skips the URI, and only OK gives a cached file.
                val prepareFileForUploadResult = UploadServiceForHandlingAttachments.prepareUpload(f, maxUploadSizeMb)

                if (prepareFileForUploadResult.status == PrepareUploadStatus.TooLarge) {
                    tooLarge = true
                } else if (prepareFileForUploadResult.status == PrepareUploadStatus.OpenFailed) {
                    fileOpenFailed = true
                }
                else if(prepareFileForUploadResult.status == PrepareUploadStatus.OK) {
                    val file = prepareFileForUploadResult.cachedFile!!
                    //If uri is the result of a conversion operation.
                    if(uri != f){
                        //Map the uri to the output file.
                        uriToPathMap[uri] = file.absolutePath
                    }
                    if (FilesHelper.isRasterImageFile(file.extension)) {
                        if (!mediaFiles.contains(file)) {
                            mediaFiles.add(file)
                            addedFileToMedia = true
                        }
                    } else {
                        if (!documentFiles.contains(file)) {
                            documentFiles.add(file)
                            addedFileToDocs = true
                        }
                    }
                }
            }
        }

        // The size warning takes priority. For example, a batch with one oversized file, one
        // unreadable file and one photo shows only the limit popup and refreshes the media list.
        if (tooLarge) {
            val message = R.string.dialog_timeline_post_one_or_more_upload_beyond_limit
            val title = R.string.dialog_upload_limit_title
            PopupHelper.showMessage(activity, title, message)
        } else if (fileOpenFailed) {
            PopupHelper.showMessage(activity, R.string.dialog_timeline_post_file_open_error)
        }
        if (addedFileToMedia) {
            view?.refreshAttachments(FileType.Media)
        }
        if (addedFileToDocs) {
            view?.refreshAttachments(FileType.Document)
        }
    }
}
