package com.prirera.interact.composerPostText.viewimpls

import com.prirera.interact.composerPostText.interfaces.IComposerPostTextPresenter
import com.prirera.interact.mvp.MvpView

import java.io.File

interface IComposerPostTextView : MvpView {
    fun showCommentedItem()
    fun hideCameraButtons()
    fun setKeyboardVisibility(isVisible: Boolean)
    fun getFullText(): String
    /**
     * Media files and documents come as separate lists, matching the per-FileType refresh, remove
     * and move calls below.
     */
    fun setAttachments(presenter: IComposerPostTextPresenter, mediaFiles: ArrayList<File>, documentFiles: ArrayList<File>)
    fun refreshAttachments(fileType: FileType)
    fun removeAttachment(fileType: FileType, position: Int)
    fun moveAttachment(fileType: FileType, from: Int, to: Int)
}
