/*
 * Lists the document files attached to a post being composed, one row per File with its name,
 * size, type icon and a delete button. Each row's delete action goes back to the presenter with
 * that row's File. The adapter never changes its own list, which is the one passed at
 * construction.
 */
package com.prirera.interact.composerPostText.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.composerPostText.interfaces.IComposerPostTextPresenter
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.timeline.models.AttachmentDocumentViewHolder
import java.io.File

class UploadDocumentsViewAdapter(private val context: Context,
                                 documentFiles: List<File>,
                                 private val iComposerPostTextPresenter: IComposerPostTextPresenter) : RecyclerView.Adapter<AttachmentDocumentViewHolder>() {

    private var documentFiles: List<File>
    /**
     * Created once from the constructor context and reused for every row.
     */
    private val inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(context)
        this.documentFiles = documentFiles
    }


    override fun onBindViewHolder(holderAttachmentDocument: AttachmentDocumentViewHolder, position: Int) {

        val file = documentFiles[position]

        holderAttachmentDocument.nameView.text = file.name
        // The size is read from disk by path at bind time and then formatted. A formatted result
        // of exactly "0" is shown as the unknown-size string instead.
        val documentSize = FilesHelper.formatFileSize(FilesHelper.getFileSize(file.absolutePath))
        holderAttachmentDocument.sizeView.text = if (documentSize == "0") context.resources.getString(R.string.unknown_size) else documentSize
        // Set on every bind, so each row here shows the delete control whatever state the shared
        // holder layout starts in.
        holderAttachmentDocument.deleteButton.visibility = View.VISIBLE
        // The icon is chosen from the extension alone, so "report.pdf" passes "pdf".
        holderAttachmentDocument.iconView.setImageDrawable(ImageHelper.getAttachmentIcon(file.extension))

        // The lambda captures this row's File, so a reused holder deletes the file it currently
        // shows.
        holderAttachmentDocument.deleteButton.setOnClickListener { iComposerPostTextPresenter.removeDocument(file) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentDocumentViewHolder {

        val view = inflater.inflate(R.layout.attachment_document_viewholder_item, parent, false)

        return AttachmentDocumentViewHolder(view)
    }


    override fun getItemCount(): Int {
        return documentFiles.size
    }

}
