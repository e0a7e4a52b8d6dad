package com.prirera.interact.timeline.postExpanded.interfaces

import com.prirera.interact.interfaces.IComparable
import com.prirera.interact.models.TimelineItem

/**
 * Actions of the expanded timeline post screen, called from its view and list rows.
 */
interface ITimelinePostExpandedPresenter {
    /**
     * The rows shown: the post, its attachments, the likes row, then the comments.
     */
    val listItems: ArrayList<IComparable>

    fun getItem(): TimelineItem

    fun onCommentClicked()

    fun onCommentOptionsClicked(commentActionId: Int)

    fun showPeopleWhoLike()

    fun onAuthorClicked()

    fun openPersonProfile(actorId: Int)

    fun onLikeClicked()

    fun confirmDeletePost()

    fun onTextTouched()
}
