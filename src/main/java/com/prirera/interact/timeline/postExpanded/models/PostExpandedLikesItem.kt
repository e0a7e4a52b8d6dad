package com.prirera.interact.timeline.postExpanded.models

import com.prirera.interact.helpers.ArrayHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IComparable
import com.prirera.interact.models.PersonLike

/**
 * The likes and comments row of the expanded post. id is the post's id; likesText the summary
 * line and personLikes the people shown as avatars.
 */
class PostExpandedLikesItem(
    override val id: String,
    val likesText: String,
    val personLikes: List<PersonLike>?
) : IComparable {

    override fun contentsEquals(other: IComparable): Boolean {
        if (other !is PostExpandedLikesItem) return false
        return StringHelper.isSameText(id, other.id)
                && StringHelper.isSameText(likesText, other.likesText)
                && ArrayHelper.areListsEqual(personLikes, other.personLikes)
    }
}
