/*
 * Actions the expanded blog post presenter handles: profile opening, like toggling and comment
 * clicks.
 */
package com.prirera.interact.blogs

interface IBlogPostExpandedPresenter {

    fun openPersonProfile(personId:Int)

    fun toggleLike()

    fun onCommentClicked()
}
