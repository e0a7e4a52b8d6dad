/*
 * Builds attachment rows inside a LinearLayout and decides what a tap on them does.
 * showFileAttachments and showTimelineAttachments inflate one row per item up to a cap, then show
 * or hide a "show all" card that gives the number of hidden items. Timeline rows are bound by
 * bindAttachmentViewHolder, whose click opens videos in ViewMediaActivity, fetches other supported
 * files to cache, or asks first and then downloads unsupported files through openAttachment.
 * Results come back through DownloadResultReceiver into onDownloadResult, which opens the file in
 * an external viewer or shows an error.
 */
package com.prirera.interact.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ViewMediaActivity
import com.prirera.interact.enums.DownloadResult
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.extensions.hasStoragePermission
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IDownloadService
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.timeline.models.AttachmentDocumentViewHolder
import java.io.File

object TimelineAttachmentsHelper {
    private val tag = "TimelineAttachmentsHelper"

    /**
     * Resolved once, the first time this object is touched, so IDownloadService must be registered
     * in the ServiceLocator before then.
     */
    private val downloadService = ServiceLocator.Instance.require(IDownloadService::class.java)

    /**
     * Holds the file whose download was deferred while storage permission is requested; this
     * object only writes it and never reads or clears it.
     */
    var pendingFile: TimelineFile? = null

    /**
     * Both private helpers serialize the file with toJson and hand it to the download service, and
     * the outcome arrives later at the given receiver.
     */
    private fun enqueueDownload(file: TimelineFile, receiver: IDownloadResultReceiver) {
        downloadService.downloadFile(file.toJson(), receiver)
    }

    private fun fetchToCache(file: TimelineFile, receiver: IDownloadResultReceiver) {
        downloadService.fetchToCache(file.toJson(), receiver)
    }

    fun showFileAttachments(
        activity: Activity,
        linearLayout: LinearLayout,
        TimelineFilesShowAllLayout: CardView?,
        TimelineFilesShowAllText: TextView?,
        files: List<File>,
        maxVisibleAttachments: Int?
    ) {
        // Clearing first lets the same layout be rebound without rows piling up.
        linearLayout.removeAllViews()
        // A null cap shows every file; a negative cap would make take throw. With 5 files and a
        // cap of 3, three rows appear and the show-all text is built with a quantity of 2.
        val maxVisibleAttachments = maxVisibleAttachments ?: files.size
        val inflater = LayoutInflater.from(activity)
        var index = 0
        files.take(maxVisibleAttachments).forEach {
            // attachment document
            val convertView = inflater.inflate(R.layout.attachment_document_viewholder_item, linearLayout, false)
            bindDocumentItem(convertView, it)
            linearLayout.addView(convertView, index, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            index++
        }
        // Visibility depends on the full list, not on how many rows were added, so a cap of 0 with
        // files leaves an empty but visible layout.
        linearLayout.visibility = if (files.isNotEmpty()) View.VISIBLE else View.GONE
        if (files.size > maxVisibleAttachments) {
            TimelineFilesShowAllLayout?.visibility = View.VISIBLE
            val hiddenAttachments = files.size - maxVisibleAttachments
            TimelineFilesShowAllText?.text =
                activity.resources.getQuantityString(R.plurals.show_all_attachments, hiddenAttachments, hiddenAttachments)
        } else {
            TimelineFilesShowAllLayout?.visibility = View.GONE
        }
    }
    fun showTimelineAttachments(activity: Activity, linearLayout: LinearLayout, TimelineFilesShowAllLayout: CardView?, TimelineFilesShowAllText: TextView?, timelineFiles: List<TimelineFile>?, maxVisibleAttachments: Int?, downloadResultReceiver: IDownloadResultReceiver) {
        linearLayout.removeAllViews()
        // Raster images are dropped here, so the row count and the hidden total cover only the
        // remaining files; a null list counts as empty.
        val attachments = timelineFiles?.filter { !FilesHelper.isRasterImageFile(it.extension) } ?: listOf()
        val maxVisibleAttachments = maxVisibleAttachments ?: attachments.size
        val inflater = LayoutInflater.from(activity)
        var index = 0
        attachments.take(maxVisibleAttachments).forEach { timelineFile ->
            // attachment document
            val convertView = inflater.inflate(R.layout.attachment_document_viewholder_item, linearLayout, false)
            val itemAttachmentDocumentView = AttachmentDocumentViewHolder(convertView)
            bindAttachmentViewHolder(activity, itemAttachmentDocumentView, timelineFile, downloadResultReceiver)
            linearLayout.addView(convertView, index, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            index++
        }
        linearLayout.visibility = if (attachments.isNotEmpty()) View.VISIBLE else View.GONE
        if (attachments.size > maxVisibleAttachments) {
            TimelineFilesShowAllLayout?.visibility = View.VISIBLE
            val hiddenAttachments = attachments.size - maxVisibleAttachments
            TimelineFilesShowAllText?.text =
                activity.resources.getQuantityString(R.plurals.show_all_attachments, hiddenAttachments, hiddenAttachments)
        } else {
            TimelineFilesShowAllLayout?.visibility = View.GONE
        }
    }

    fun setupAttachmentPreview(
        context: Context,
        imageButton: ImageView,
        timelineFile: TimelineFile,
        timelineFiles: List<TimelineFile>?,
        selectedIndex: Int?
    ) {
        // Images get a loaded thumbnail with the image icon as the resource argument, while videos
        // and everything else get a fixed icon.
        if (FilesHelper.isImageFile(timelineFile.extension)) {
            ImageHelper.loadPathImage(imageButton, timelineFile.thumbnailUrl, resourceId = R.drawable.ic_attachment_image)
        } else if (FilesHelper.isVideoFile(timelineFile.extension)) {
            imageButton.setImageResource(R.drawable.ic_attachment_video)
        } else {
            imageButton.setImageResource(R.drawable.ic_attachment_document)
        }

        imageButton.setOnClickListener {
            // Only raster images react to a tap. An image that passes isImageFile but not
            // isRasterImageFile shows a thumbnail yet does nothing when clicked.
            if (FilesHelper.isRasterImageFile(timelineFile.extension)) {
                val timelineItems = ArrayList<String>()
                timelineFiles?.filter { FilesHelper.isRasterImageFile(it.extension) }?.forEach { timelineItems.add(it.toJson()) }

                val intent = Intent(context, ViewMediaActivity::class.java)
                intent.putStringArrayListExtra(ViewMediaActivity.TimelineFilesKey, timelineItems)
                // selectedIndex is passed unchanged while the list holds only raster images, so it
                // has to be counted within that filtered list.
                intent.putExtra(ViewMediaActivity.PositionKey, selectedIndex)
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }

    fun loadFileThumbnail(imageView: ImageView, file: File) {
        if (FilesHelper.isImageFile(file.extension)) {
            val resources = imageView.context.resources
            // The grid column count is passed to the decoder along with the file URI.
            val columns = resources.getInteger(R.integer.maxGridColumns)

            val fileUri = Uri.fromFile(file)
            imageView.setImageBitmap(ImageHelper.decodeScaledBitmap(imageView.context, fileUri, columns))
        } else if (FilesHelper.isVideoFile(file.extension)) {
            imageView.setImageResource(R.drawable.ic_attachment_video)
        } else {
            imageView.setImageResource(R.drawable.ic_attachment_document)
        }
    }

    fun bindDocumentItem(itemView: View, file: File) {
        val fileIcon = itemView.findViewById<ImageView>(R.id.documentIcon)
        val fileName = itemView.findViewById<TextView>(R.id.documentName)
        val fileSize = itemView.findViewById<TextView>(R.id.documentSize)
        val drawable = ImageHelper.getAttachmentIcon(file.extension)

        fileIcon.setImageDrawable(drawable)
        fileName.text = file.name
        var size = FilesHelper.formatFileSize(FilesHelper.getFileSize(file.absolutePath))
        // A formatted size of exactly "0" is shown as the unknown-size string instead.
        size = if (size == "0") itemView.resources.getString(R.string.unknown_size) else size
        fileSize.text = size
    }

    fun bindAttachmentViewHolder(
        activity: Activity,
        itemAttachmentDocumentView: AttachmentDocumentViewHolder,
        timelineFile: TimelineFile,
        downloadResultReceiver: IDownloadResultReceiver
    ) {
        itemAttachmentDocumentView.iconView.setImageDrawable(ImageHelper.getAttachmentIcon(timelineFile.extension))
        itemAttachmentDocumentView.mainLayout.setOnClickListener {
            // Supported videos open in-app with a one-item list. Other supported files go through
            // the cache fetch. Unsupported files first show a yes/no prompt, and only a yes leads
            // to openAttachment.
            if (isSupportedAttachment(timelineFile)) {
                if (FilesHelper.isVideoFile(timelineFile.extension)) {
                    val attachments = ArrayList<String>()
                    attachments.add(timelineFile.toJson())
                    val intent = Intent(activity, ViewMediaActivity::class.java)
                    intent.putStringArrayListExtra(ViewMediaActivity.TimelineFilesKey, attachments)
                    activity.startActivity(intent)
                } else {
                    downloadAttachment(timelineFile, downloadResultReceiver)
                }
            } else {
                val messageFormat = activity.resources.getString(R.string.dialog_timeline_post_file_open_save_option_error)
                // Formatting with no arguments still processes escapes such as %% in the resource
                // text.
                val message = String.format(messageFormat)
                PopupHelper.showMessageYesNo(activity, message, Runnable {
                    openAttachment(activity, timelineFile, downloadResultReceiver)
                })
            }
        }
        itemAttachmentDocumentView.nameView.text = timelineFile.titleParam
        var size = FilesHelper.formatFileSize(timelineFile.size)
        size = if (size == "0") activity.resources.getString(R.string.unknown_size) else size
        itemAttachmentDocumentView.sizeView.text = size
    }

    /**
     * Unlike openAttachment, this path goes through fetchToCache with no storage permission check.
     */
    fun downloadAttachment(timelineFile: TimelineFile, downloadResultReceiver: IDownloadResultReceiver) {
        fetchToCache(timelineFile, downloadResultReceiver)
    }

    fun openAttachment(activity: Activity, timelineFile: TimelineFile, downloadResultReceiver: IDownloadResultReceiver) {
        // Without permission nothing is downloaded here; the file is remembered in pendingFile and
        // the permission request is made.
        if (activity.hasStoragePermission()) {
            enqueueDownload(timelineFile, downloadResultReceiver)
        } else {
            pendingFile = timelineFile
            // Request permissions.
            PermissionsHelper.requestStoragePermissions(activity)
        }
    }

    fun onDownloadResult(activity: Activity, resultCode: DownloadResult, resultData: Bundle?) {
        // If no file can be rebuilt from the "timelineItem" extra, the method returns without
        // acting, whatever the result code.
        val downloadedFile = TimelineFile.fromJson(resultData?.getString("timelineItem")) ?: return
        when (resultCode) {
            DownloadResult.Success -> {
                // A finishing activity skips opening the viewer entirely.
                if (!activity.isFinishing) {
                    try {
                        // A missing "path" extra throws here and is caught below, so it is only
                        // logged and the user sees nothing.
                        val filename = resultData?.getString("path")
                            ?: throw IllegalArgumentException("String extra DownloadService.Path of bundle resultData was null in onReceiveResult")
                        // A content provider URI, together with the grant flags below, lets the
                        // external viewer read a file this app owns.
                        val contentProviderUri = activity.getContentProviderUri(File(filename))
                        val intent = Intent(Intent.ACTION_VIEW)
                        val type = FilesHelper.getMimeTypeFromUri(activity, contentProviderUri)
                        intent.setDataAndType(contentProviderUri, type)
                        // NO_HISTORY keeps the viewer out of the back stack once the user leaves
                        // it.
                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Raised when no installed app handles the MIME type; the message naming
                        // the file is posted to the UI thread.
                        activity.runOnUiThread {
                            val messageFormat = activity.resources.getString(R.string.please_install_viewer)
                            val message = String.format(messageFormat, downloadedFile.titleParam)
                            PopupHelper.showMessage(activity, message)
                        }
                    } catch (e: IllegalArgumentException) {
                        e.message?.let { Log.e(tag, it) }
                    }
                }
            }
            DownloadResult.Failed -> {
                // Show an error
                val messageFormat = activity.resources.getString(R.string.dialog_timeline_post_file_open_error)
                val message = String.format(messageFormat, downloadedFile.titleParam)
                PopupHelper.showMessage(activity, message)
            }
            // A cancelled download needs no feedback, so this branch is left empty.
            DownloadResult.Cancelled -> {
            }
        }
    }

    /**
     * A file counts as supported when its extension maps to an application, audio, image, video or
     * text MIME type; a null or empty extension is never supported.
     */
    fun isSupportedAttachment(file: TimelineFile) : Boolean {
        // check if file is supported
        val extension = file.extension
        if (extension.isNullOrEmpty()) return false
        val mimeType = FilesHelper.getMimeType(extension)
        return (
                    FilesHelper.isApplicationMimeType(mimeType) ||
                    FilesHelper.isAudioMimeType(mimeType) ||
                    FilesHelper.isImageMimeType(mimeType) ||
                    FilesHelper.isVideoMimeType(mimeType) ||
                    FilesHelper.isTextMimeType(mimeType)
        )
    }

    /**
     * Adapts the receiver interface to the object's handler by capturing an activity, which it
     * keeps for as long as the receiver is referenced.
     */
    class DownloadResultReceiver(private val activity: Activity) : IDownloadResultReceiver {
        override fun onDownloadResult(resultCode: DownloadResult, resultData: Bundle?) {
            TimelineAttachmentsHelper.onDownloadResult(activity, resultCode, resultData)
        }
    }
}
