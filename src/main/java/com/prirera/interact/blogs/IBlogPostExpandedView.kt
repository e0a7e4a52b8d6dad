/*
 * Defines the operations for filling the expanded blog post screen. These cover progress
 * visibility, the post and author fields of a BlogPostItem, the body web view, the like, comment
 * and subscribe controls, and presenter wiring. setupPresenter and setupComments hand the view an
 * IBlogPostExpandedPresenter that receives its user actions.
 */
package com.prirera.interact.blogs

import com.prirera.interact.blogs.comments.adapters.BlogCommentsAdapter
import com.prirera.interact.mvp.MvpView

interface IBlogPostExpandedView : MvpView {
    fun setProgressBarVisibility(visible: Int)

    fun bindLikesAndComments(item: BlogPostItem)

    fun setBlogPostTitle(title: String?)

    fun setTimeAgo(dateAdded: String?)

    fun setAuthorIcon(assetId: Int?)

    fun setAuthorJobRole(jobTitle: String?)

    fun setAuthorName(name: String?)

    fun setupAuthorAsClickable(authorId: Int?)

    fun setBlogPostImage(assetId: Int?)

    fun setBlogPostSummary(summary: String?)

    fun setBlogPostBody(body: String?)

    fun setupBodyWebView()

    fun setupPresenter(pres: IBlogPostExpandedPresenter)

    fun setupLikesButton(item: BlogPostItem)

    fun setupComments(adapter: BlogCommentsAdapter, presenter: IBlogPostExpandedPresenter)

    fun setupSubscribeButton(blogId: String)
}
