/*
 * Implements a post and comment composer as an Android view that inflates its layout at
 * construction, then stays unwired until setAttachments hands it a presenter and the media and
 * document file lists. That call builds one adapter per list and arranges the views for the
 * presenter's state. It then loads the person's image and name, hooks the buttons and both
 * attachment lists, keeps the post button disabled while the text is blank, and shows the
 * keyboard. The presenter's state picks either the timeline-post layout or one of three comment
 * layouts, and it also picks which presenter action the post button triggers. The presenter and
 * both adapters are lateinit, so any member that reads them must run after setAttachments.
 */
package com.prirera.interact.composerPostText.viewimpls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.composerPostText.adapter.UploadDocumentsItemDragMoveCallback
import com.prirera.interact.composerPostText.adapter.UploadDocumentsViewAdapter
import com.prirera.interact.composerPostText.adapter.UploadMediaGridViewAdapter
import com.prirera.interact.composerPostText.adapter.UploadMediaItemDragMoveCallback
import com.prirera.interact.composerPostText.interfaces.IComposerPostTextPresenter
import com.prirera.interact.enums.MentionsType
import com.prirera.interact.extensions.onTextChanged
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IPersonService

import kotlinx.android.synthetic.main.view_composer_post_text.view.*

import java.io.File

class ComposerPostTextViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), IComposerPostTextView {
    /**
     * Assigned only in setAttachments; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var composerPostTextPresenter: IComposerPostTextPresenter
    private lateinit var uploadMediaGridViewAdapter: UploadMediaGridViewAdapter
    private lateinit var uploadDocumentViewAdapter: UploadDocumentsViewAdapter

    init {
        // The layout is inflated with this view as the root, so its children are attached here and
        // the synthetic view accessors used below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_composer_post_text, this)
    }

    /**
     * Puts a text-and-mentions view into the comments container and shows that scroll layout
     * instead of the post one. Calling hideCameraButtons here hides camera and video in every
     * comment state.
     */
    private fun setUpCommentLayout() {
        add_post_comments_layout.addView(BasePostTextAndMentionsViewImpl(context, null))
        post_timeline_text.hint = context.getString(R.string.post_comment_hint)
        post_comments_text_scroll_view_layout.visibility = View.VISIBLE
        post_text_scroll_view_layout.visibility = View.GONE
        hideCameraButtons()
    }

    private fun setUpPostButton() {
        post_button?.setOnClickListener {
            // The state is read at click time, not when the listener is set, so each of the four
            // states sends the tap to its own presenter action.
            when (composerPostTextPresenter.state) {
                ComposerPostTextState.TimelinePost -> {
                    composerPostTextPresenter.onPostToTimelineClick()
                }

                ComposerPostTextState.TimelineComment -> {
                    composerPostTextPresenter.onAddTimelineCommentsClick()
                }

                ComposerPostTextState.BlogPostComment -> {
                    composerPostTextPresenter.onAddBlogPostCommentClick()
                }

                ComposerPostTextState.BlogPostReplyToComment -> {
                    composerPostTextPresenter.onReplyToCommentClick()
                }
            }

        }
    }

    private fun setUpSendButtonState() {
        // The button starts disabled and is re-checked on each text change; trim means
        // whitespace-only text such as "   " keeps it disabled.
        post_button.isEnabled = false
        post_timeline_text?.onTextChanged {
            post_button.isEnabled = post_timeline_text.text!!.trim().isNotEmpty()
        }
    }

    private fun setUpDocumentUploadList() {
        // Documents are shown as a vertical list with dividers, and drag gestures go to a touch
        // callback built with the presenter.
        val layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        document_upload_layout.layoutManager = layoutManager
        document_upload_layout.adapter = uploadDocumentViewAdapter
        document_upload_layout.visibility = View.VISIBLE
        document_upload_layout.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val uploadDocumentsItemDragMoveCallback = UploadDocumentsItemDragMoveCallback(composerPostTextPresenter)
        val touchHelper = ItemTouchHelper(uploadDocumentsItemDragMoveCallback)
        touchHelper.attachToRecyclerView(document_upload_layout)
    }

    private fun bindPersonInfo() {
        // Both lookups finish through onSuccess callbacks, so image and name fill in whenever
        // their results arrive. The image always goes to personImage, and it also goes to the
        // comment avatar in every state except TimelinePost.
        composerPostTextPresenter.fetchUserAssetId().onSuccess {
            ImageHelper.loadAssetImage(personImage, it.result, 5, R.drawable.person_silhouette)
            if (
                composerPostTextPresenter.state == ComposerPostTextState.TimelineComment ||
                composerPostTextPresenter.state == ComposerPostTextState.BlogPostComment ||
                composerPostTextPresenter.state == ComposerPostTextState.BlogPostReplyToComment
            ) {
                ImageHelper.loadAssetImage(personImageForComments, it.result, 5, R.drawable.person_silhouette)
            }
        }

        composerPostTextPresenter.fetchUserName().onSuccess {
            // A safe call, so a missing personName view simply skips the name.
            personName?.text = it.result
        }
    }

    private fun setUpMediaUploadList() {
        // Set up the same way as the document list, but with the media adapter and its own drag
        // callback.
        val layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        image_video_upload_layout.layoutManager = layoutManager
        image_video_upload_layout.adapter = uploadMediaGridViewAdapter
        image_video_upload_layout.visibility = View.VISIBLE
        image_video_upload_layout.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val uploadMediaItemDragMoveCallback = UploadMediaItemDragMoveCallback(composerPostTextPresenter)
        val touchHelper = ItemTouchHelper(uploadMediaItemDragMoveCallback)
        touchHelper.attachToRecyclerView(image_video_upload_layout)
    }

    private fun setUpStateViews() {
        // TimelinePost adds the text view to the post layout. The comment states use the comment
        // layout. TimelineComment and BlogPostReplyToComment hide both the attachment and gallery
        // buttons. BlogPostComment hides only the gallery button, so it can still pick documents.
        when (composerPostTextPresenter.state) {
            ComposerPostTextState.TimelinePost -> {
                add_post_text_layout.addView(BasePostTextAndMentionsViewImpl(context, null))
            }

            ComposerPostTextState.TimelineComment -> {
                setUpCommentLayout()
                post_attachment_button.visibility = View.GONE
                post_gallery_button.visibility = View.GONE
            }

            ComposerPostTextState.BlogPostComment -> {
                setUpCommentLayout()
                post_gallery_button.visibility = View.GONE
            }

            ComposerPostTextState.BlogPostReplyToComment -> {
                setUpCommentLayout()
                post_attachment_button.visibility = View.GONE
                post_gallery_button.visibility = View.GONE
            }
        }
    }

    override fun getFullText(): String {
        // The text, mentions included, comes from the text view's own getFullText.
        return post_timeline_text.getFullText()
    }

    override fun hideCameraButtons() {
        this.post_camera_button.visibility = View.GONE
        this.post_video_button.visibility = View.GONE
    }

    override fun setKeyboardVisibility(isVisible: Boolean) {
        if (isVisible) {
            KeyboardHelper.showKeyboard(this)
        } else {
            KeyboardHelper.hideKeyboard(this)
        }
    }

    override fun showCommentedItem() {
        // This needs authorAssetId to be set, because the non-null assertion throws if it is null.
        ImageHelper.loadAssetImage(this.authorImage, composerPostTextPresenter.authorAssetId!!, 5, R.drawable.person_silhouette)
        this.authorName.text = composerPostTextPresenter.authorName
        // The item's text is flattened from HTML to plain text first, so markup never reaches the
        // title and only plain links are turned into spans.
        val plainItemText = StringHelper.fromHtml(composerPostTextPresenter.itemText).toString()
        this.authorPostTitle.text = StringHelper.toLinkedSpannable(plainItemText)

        //insert mention
        val currentPerson = ServiceLocator.Instance.require(IPersonService::class.java).currentPerson
        val isPostTextEmpty = post_timeline_text.text.isNullOrEmpty()
        // The mention goes in at position 0 only when the field is still empty, so text already
        // typed is never prefixed; it is skipped when the current person's id equals
        // authorId.
        if (isPostTextEmpty && currentPerson?.id != composerPostTextPresenter.authorId) {
            // A missing authorName is inserted as an empty string, while authorId must not be
            // null.
            post_timeline_text.insertMention(0, composerPostTextPresenter.authorName ?: "", MentionsType.person, composerPostTextPresenter.authorId!!)
        }
    }

    /**
     * The order matters. The presenter is stored first, because every helper called below reads
     * it. The adapters are built before setUpButtons, because that call attaches them to their
     * lists. The state views are set up before the buttons are wired.
     */
    override fun setAttachments(
        pres: IComposerPostTextPresenter,
        mediaList: ArrayList<File>,
        documentList: ArrayList<File>
    ) {
        composerPostTextPresenter = pres
        uploadMediaGridViewAdapter = UploadMediaGridViewAdapter(context, mediaList, pres)
        uploadDocumentViewAdapter = UploadDocumentsViewAdapter(context, documentList, pres)
        setUpStateViews()
        bindPersonInfo()
        setUpButtons()
        setUpSendButtonState()
        setKeyboardVisibility(true)
    }

    /**
     * The file type decides which adapter is told of the move; the positions are passed on
     * unchanged.
     */
    override fun moveAttachment(type: FileType, from: Int, to: Int) {
        when (type) {
            FileType.Document -> {
                uploadDocumentViewAdapter.notifyItemMoved(from, to)
            }
            FileType.Media -> {
                uploadMediaGridViewAdapter.notifyItemMoved(from, to)
            }
        }
    }

    /**
     * The removal goes only to the adapter that matches the type; the other list is left as it is.
     */
    override fun removeAttachment(type: FileType, position: Int) {
        when (type) {
            FileType.Document -> {
                uploadDocumentViewAdapter.notifyItemRemoved(position)
            }
            FileType.Media -> {
                uploadMediaGridViewAdapter.notifyItemRemoved(position)
            }
        }
    }

    /**
     * Tells only the adapter of the given type to rebind all of its rows; the other list is not
     * touched.
     */
    override fun refreshAttachments(type: FileType) {
        when (type) {
            FileType.Document -> {
                uploadDocumentViewAdapter.notifyDataSetChanged()
            }
            FileType.Media -> {
                uploadMediaGridViewAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Listeners use safe calls, so a button missing from the layout is skipped. Tapping the text
     * area asks the presenter to show the keyboard, and the method ends by setting up both
     * attachment lists. Each run adds another divider and touch helper to each list rather than
     * replacing them.
     */
    private fun setUpButtons() {
        setUpPostButton()

        //media upload buttons
        post_gallery_button?.setOnClickListener { composerPostTextPresenter.openGalleryWithPermission() }
        post_camera_button?.setOnClickListener { composerPostTextPresenter.openCamera() }
        post_attachment_button?.setOnClickListener { composerPostTextPresenter.openFilePickerWithPermission() }
        add_post_text_layout?.setOnClickListener { composerPostTextPresenter.showKeyboard() }
        post_video_button?.setOnClickListener { composerPostTextPresenter.recordVideoWithPermission() }

        setUpMediaUploadList()
        setUpDocumentUploadList()
    }
}
