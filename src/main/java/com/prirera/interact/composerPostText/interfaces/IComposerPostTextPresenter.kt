package com.prirera.interact.composerPostText.interfaces

import bolts.Task
import com.prirera.interact.composerPostText.ComposerPostTextState
import java.io.File

/**
 * The nullable getters (getAttachmentCount, getSelectionStart, getPostText, getDraftText) may
 * return null, so callers must handle a missing value.
 */
interface IComposerPostTextPresenter {
    fun attachFile(file: File)
    fun detachFile(file: File)
    fun getAttachmentCount() : Int?
    fun getState() : ComposerPostTextState
    fun onStart()
    fun onResume()
    fun onFinish()
    fun setSelection(selStart: Int, selEnd: Int)
    fun getSelectionStart(): Int?
    fun fetchUploadUrl(): Task<String>
    fun submitPost(): Task<Int>
    fun getPostText(): String?
    fun setCursor(start: Int, before: Int)
    fun getDraftText(): String?
    fun load()
    fun reset()
    fun upload()
    fun takePhoto()
    fun pickImage()
    fun refresh()
}
