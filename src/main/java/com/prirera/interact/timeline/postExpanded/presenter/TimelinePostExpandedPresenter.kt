/*
 * Drives the screen that shows one timeline post expanded. updateItem builds a flat list for
 * PostExpandedAdapter in a fixed order: the post header, image attachments, other attachments, one
 * likes summary, and then the comments loaded asynchronously. Otto Bus events arrive through
 * onItemChanged between registerWithBus and unregisterFromBus and feed updateItem. attachView has
 * to run before setCurrentPersonId or updateItem, since they use the lateinit adapter. The
 * bottom-sheet dialogs confirm deleting the post or one of its comments.
 */
package com.prirera.interact.timeline.postExpanded.presenter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.TimelinePeopleWhoLikeActivity
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.events.TimelineItemDeletedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.extensions.likesAndComments
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.IComparable
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.timeline.DeleteTimelinePost
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.timeline.postExpanded.adapter.PostExpandedAdapter
import com.prirera.interact.timeline.postExpanded.interfaces.ITimelinePostExpandedPresenter
import com.prirera.interact.timeline.postExpanded.models.PostExpandedAttachmentItem
import com.prirera.interact.timeline.postExpanded.models.PostExpandedCommentItem
import com.prirera.interact.timeline.postExpanded.models.PostExpandedLikesItem
import com.prirera.interact.timeline.postExpanded.models.TimelineComment
import com.prirera.interact.timeline.postExpanded.viewimpls.TimelinePostExpandedViewImpl
import com.prirera.interact.views.BottomSheetDialogFullHeight
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

@Suppress("UNCHECKED_CAST")
class TimelinePostExpandedPresenter(
		val activity: Activity
		, private val downloadResultReceiver: IDownloadResultReceiver)
	: BasePresenter<TimelinePostExpandedViewImpl>()
		, ITimelinePostExpandedPresenter {


	/**
	 * Pairs the shown sheet with its inflated layout, so callers can wire buttons and also dismiss
	 * the sheet.
	 */
	data class DialogAndView(val dialog: BottomSheetDialog, val view: View)

	/**
	 * Stays null until the first updateItem; getItem, onAuthorClicked and onLikeClicked use !! and
	 * throw before then.
	 */
	private var item: TimelineItem? = null
	private var likesAndCommentsService: ITimelineLikesAndCommentsService =
			ServiceLocator.Instance.require(ITimelineLikesAndCommentsService::class.java)

	/**
	 * Index 0 always holds the TimelineItem header after a rebuild, and the rebuild adds exactly
	 * one PostExpandedLikesItem; the in-place update path relies on both.
	 */
	private var itemList = arrayListOf<IComparable>()
	private lateinit var adapter: PostExpandedAdapter

	private var currentPersonId: Int = 0

	/**
	 * Set to false after the first comment load, so the intent's scroll-to-attachment request is
	 * honoured only once.
	 */
	private var scrollPending = true
	/**
	 * Set by a CommentChange event and cleared after the next comment load has scrolled to the
	 * bottom.
	 */
	private var commentChanged = false

	/**
	 * Otto delivers to the Subscribe methods only while the presenter is registered, so each
	 * register needs a matching unregister.
	 */
	fun registerWithBus() {
		ServiceLocator.Instance
				.require(Bus::class.java)
				.register(this)
	}

	fun unregisterFromBus() {
		ServiceLocator.Instance
				.require(Bus::class.java)
				.unregister(this)
	}


	override fun onCommentClicked() {
		val intent = Intent(activity, ComposerPostTextActivity::class.java)
		intent.putExtra("item", AssetsHelper.toJson(item))
		intent.putExtra("UI_state", ComposerPostTextState.TimelineComment.name)
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		ContextCompat.startActivity(activity, intent, null)

	}

	override fun attachView(view: TimelinePostExpandedViewImpl) {
		super.attachView(view)
		adapter = PostExpandedAdapter(activity, this, downloadResultReceiver)
		view.bind(adapter, this)
		adapter.setEndlessScroll(false)
	}

	override val listItems: ArrayList<IComparable> get() {
		return itemList
	}

	override fun getItem(): TimelineItem {
		return item!!
	}

	override fun onCommentOptionsClicked(commentActionId: Int) {
		showDeleteCommentDialog(commentActionId)
	}

	override fun showPeopleWhoLike() {
		val intent = Intent(activity, TimelinePeopleWhoLikeActivity::class.java)
		intent.putExtra("item", AssetsHelper.toJson(item))
		activity.startActivity(intent)
	}

	override fun onTextTouched() {
		// Opens what the post is about where it has its own screen (a blog post).
		EventHandler.openTimelineItem(getItem())
	}

	override fun onAuthorClicked() {
		openPersonProfile(item!!.actorId)
	}

	override fun openPersonProfile(actorId: Int) {
		EventHandler.openPersonProfile(actorId, activity)
	}

	/**
	 * The like-or-unlike choice uses the isLikedByMe of the copy held here, which changes only
	 * when an update event arrives.
	 */
	override fun onLikeClicked() {
		val item = item!!
		if (item.isLikedByMe)
			likesAndCommentsService.unlikeItem(item)
		else
			likesAndCommentsService.likeItem(item)
	}

	fun setCurrentPersonId(personId: Int) {
		currentPersonId = personId
		adapter.setCurrentPersonId(currentPersonId)
	}

	// *****************************************************************
	// *************** Event handling
	// *****************************************************************
	@Subscribe
	fun onItemChanged(event: TimelineItemChangedEvent) {
		if (event.item.id == item?.id) {
			updateItem(event.item)
			if (event.reason.name == "CommentChange")
				commentChanged = true
		}
	}

	@Suppress("DEPRECATION")
	fun updateItem(timelineItem: TimelineItem) {
		// A full rebuild happens on the first call (item is null), on a different post, or on a
		// new comment count, for example 2 to 3; a change only in likes takes the lighter branch.
		val reload = item?.id != timelineItem.id || item?.commentCount != timelineItem.commentCount
		item = timelineItem.copy()

		if (reload) {
			// The adapter gets the rebuilt list only inside the comment callback, so until the
			// request completes it keeps showing its earlier items.
			itemList = arrayListOf()
			itemList.add(timelineItem)

			// add the attachments
			if (timelineItem.files?.isNotEmpty() == true) {
				// raster images and the other attachments are in different sections
				// first the images, if any
				itemList.addAll(timelineItem.files?.filter { FilesHelper.isRasterImageFile(it.extension) }
						?.map { PostExpandedAttachmentItem(it.attachmentId, it, true) }!!.toList())

				// and now whatever is left
				itemList.addAll(timelineItem.files?.filter { !FilesHelper.isRasterImageFile(it.extension) }
						?.map { PostExpandedAttachmentItem(it.attachmentId, it, false) }!!.toList())
			}

			// likes and comments
			itemList.add(PostExpandedLikesItem(timelineItem.id
					, timelineItem.likesAndComments()
					, timelineItem.personLikes
			))

			// add the comments
			val comment = TimelineComment()
			// The callback appends the comments after the likes item; a null result adds no
			// comments.
			comment
					.get(timelineItem.id)
					.continueWith { taskComments ->
						val commentList = taskComments.result
						// Only the first comment gets a non-zero totalCount, equal to the comment
						// count. For three comments the values are 3, 0, 0.
						var totalCount = commentList?.size ?: 0
						commentList?.forEach { comment ->
							itemList.add(PostExpandedCommentItem(comment, totalCount))
							totalCount = 0
						}

						adapter.setItems(itemList)

						// The media extra takes precedence over the document extra; both are read
						// from the activity's launch intent.
						if (scrollPending) {
							if (activity.intent.getBooleanExtra("SCROLL_TO_MEDIA_ATTACHMENTS", false))
								view?.scrollToAttachment(true)
							else if (activity.intent.getBooleanExtra("SCROLL_TO_DOCUMENT_ATTACHMENTS", false))
								view?.scrollToAttachment(false)
							scrollPending = false
						}

						if (commentChanged) {
							view?.scrollToBottom()
							commentChanged = false
						}

					}
		} else {
			// A fresh copy is handed to the adapter, with the header swapped for the newly stored
			// item.
			val oldList = ArrayList(itemList)
			val likesAndCommentsIndex: Int?
			// check -- it may be someone liked or it may be a 'like' of a comment
			// update the header for sure
			oldList[0] = item as IComparable

			// The comparison uses the header in itemList, which this branch does not replace, so
			// it stays the one from the last full rebuild.
			if (timelineItem.likeCount != (itemList[0] as TimelineItem).likeCount
					|| timelineItem.personLikes?.count() != (itemList[0] as TimelineItem).personLikes?.count()) {
				// single() throws unless exactly one likes item is present, which the rebuild path
				// ensures.
				likesAndCommentsIndex = oldList.filterIsInstance<PostExpandedLikesItem>().single().let { k -> oldList.indexOf(k) }
				oldList[likesAndCommentsIndex] = PostExpandedLikesItem(
						timelineItem.id
						, timelineItem.likesAndComments()
						, timelineItem.personLikes
				)
				adapter.notifyItemChanged(likesAndCommentsIndex)
			}

			// if there are other changes in the attachments but don't worry about it
			adapter.setItems(oldList)
		}

	}

	private fun showOptionsDialog(): DialogAndView {
		val wrapper = ContextThemeWrapper(activity, R.style.AppTheme)
		// Inflates against the attached view without attaching to it, then shows the sheet at
		// once, so each call opens a new dialog.
		val dialogView = LayoutInflater.from(wrapper).inflate(R.layout.bottom_dialog_post_options, view, false)
		val dialog = BottomSheetDialogFullHeight(wrapper, dialogView)
		dialog.show()
		return DialogAndView(dialog, dialogView)
	}

	fun showPostOptions() {
		val dialog = showOptionsDialog()
		dialog.view.findViewById<MaterialButton>(R.id.action_delete).setOnClickListener {
			dialog.dialog.dismiss()
			confirmDeletePost()
		}
	}

	/**
	 * deletePost runs only through the Runnable given to the confirmation popup.
	 */
	override fun confirmDeletePost() {
		val question = activity.getString(R.string.timeline_delete_post_confirm)

		PopupHelper.showMessage(activity, question
				, Runnable { deletePost() })
	}

	/**
	 * The deletion event is posted and the activity finishes without waiting for the request; the
	 * widget refresh event follows once the request's task continues.
	 */
	private fun deletePost() {
		val bus = ServiceLocator.Instance.require(Bus::class.java)
		bus.post(TimelineItemDeletedEvent(item!!))

		val deleter = DeleteTimelinePost()
		deleter.get(item?.id.toString())
				.continueWith { bus.post(TimelineWidgetRefreshEvent(TimelineWidgetRefreshEvent.Sender.PostDetail)) }
		activity.finish()
	}

	/**
	 * Uses the same options layout as the post; its delete button, after a second confirmation,
	 * asks the service to remove the comment with this action id from the current item.
	 */
	private fun showDeleteCommentDialog(commentActionId: Int) {
		val dialog = showOptionsDialog()
		dialog.view.findViewById<MaterialButton>(R.id.action_delete).setOnClickListener {
			dialog.dialog.dismiss()
			// confirm delete
			PopupHelper.showMessage(activity, activity.getString(R.string.timeline_delete_comment_confirm)
					, Runnable { likesAndCommentsService.deleteComment(item, commentActionId) })

		}
	}
}
