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
     * Images and GIFs come as separate lists, matching the per-FileType count and progress calls
     * below.
     */
    fun setAttachments(presenter: IComposerPostTextPresenter, images: ArrayList<File>, gifs: ArrayList<File>)
    fun showAttachmentType(fileType: FileType)
    fun setAttachmentCount(fileType: FileType, count: Int)
    fun setAttachmentProgress(fileType: FileType, id: Int, progress: Int)
}
