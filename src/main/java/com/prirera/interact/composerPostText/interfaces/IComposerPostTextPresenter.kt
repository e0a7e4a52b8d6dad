package com.prirera.interact.composerPostText.interfaces

import android.app.Activity
import android.net.Uri
import bolts.Task
import com.prirera.interact.composerPostText.ComposerPostTextState
import java.io.File

/**
 * The nullable properties (authorId, authorAssetId, authorName, itemText) describe the item
 * being commented on or replied to. They may be null, so callers must handle a missing value.
 */
interface IComposerPostTextPresenter {
    fun removeDocument(file: File)
    fun removeMedia(file: File)
    val authorId : Int?
    val state : ComposerPostTextState
    fun showKeyboard()
    fun onAddBlogPostCommentClick()
    fun onAddTimelineCommentsClick()
    fun moveDocument(from: Int, to: Int)
    val authorAssetId: Int?
    fun fetchUserName(): Task<String>
    fun fetchUserAssetId(): Task<Int>
    val authorName: String?
    fun moveMedia(from: Int, to: Int)
    val itemText: String?
    fun recordVideoWithPermission()
    fun openFilePickerWithPermission()
    fun openGalleryWithPermission()
    fun onReplyToCommentClick()
    fun onPostToTimelineClick()
    fun openCamera()
    fun loadItemFromIntent()
    fun recordVideo(activity: Activity)
    fun takePhoto(activity: Activity)
    fun openGallery()
    fun openFilePicker(activity: Activity)
    fun addUri(uri: Uri)
    fun addUris(uris: ArrayList<Uri>)
}
