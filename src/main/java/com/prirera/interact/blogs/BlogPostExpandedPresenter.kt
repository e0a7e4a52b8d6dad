/*
 * Drives the expanded blog-post screen. It reads the post from the activity's intent, pushes its
 * fields to the view and loads its comments into an adapter. It also refreshes when bus events
 * report a change to this post or to one of its comments. loadBlogPost must run first, because
 * almost every other method reads the post it sets.
 */
package com.prirera.interact.blogs

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import bolts.Continuation
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.blogs.comments.adapters.BlogCommentsAdapter
import com.prirera.interact.blogs.comments.models.BlogComment
import com.prirera.interact.blogs.comments.models.BlogComments
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.events.BlogPostCommentReplyChangedEvent
import com.prirera.interact.events.BlogPostItemChangedEvent
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class BlogPostExpandedPresenter(private val activity: BlogPostExpandedActivity) :
        BasePresenter<IBlogPostExpandedView>(), IBlogPostExpandedPresenter {
    /**
     * Set only in loadBlogPost. The bus handlers, the like and comment actions and loadComments
     * all read it, so they need a successful load first.
     */
    private lateinit var item: BlogPostItem
    private val likesAndCommentsService: IBlogPostLikesAndCommentsService =
            ServiceLocator.Instance.require(IBlogPostLikesAndCommentsService::class.java)

    private fun showPost() {
        view?.setupPresenter(this)

        // Passing null gives the comments adapter no particular comment. The comment request runs
        // asynchronously while the post fields below are being set.
        loadComments(null)

        view?.setBlogPostBody(item.body)
        view?.setupSubscribeButton(item.blogId.toString())
        view?.setBlogPostImage(item.assetId)
        view?.setBlogPostTitle(item.title)
        view?.setBlogPostSummary(item.summary)
        view?.setAuthorIcon(item.owner?.assetId)
        view?.setAuthorName(item.owner?.name)
        view?.setAuthorJobRole(item.owner?.jobTitle)
        view?.setupAuthorAsClickable(item.owner?.id)
        view?.setTimeAgo(item.dateAdded)
        view?.setupLikesButton(item)
    }

    init {
        // Registers this presenter's @Subscribe handlers on the event bus
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun openPersonProfile(personId: Int) {
        EventHandler.openPersonProfile(personId, activity)
    }

    override fun onCommentClicked() {
        val intent = Intent(activity, ComposerPostTextActivity::class.java)
        // The composer gets the whole post as JSON, and the state name tells it the text is a
        // comment on a blog post.
        intent.putExtra("item", AssetsHelper.toJson(item))
        intent.putExtra("UI_state", ComposerPostTextState.BlogPostComment.name)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(activity, intent, null)
    }

    override fun toggleLike() {
        // The like state decides the direction: a liked post has its like removed, and any other
        // post gets one added.
        if (item.isLiked) {
            likesAndCommentsService.removeLike(item)
        } else {
            likesAndCommentsService.addLike(item)
        }
    }

    @Subscribe
    fun onItemChanged(event: BlogPostItemChangedEvent) {
        val id = event.contentItem.id
        // The event id is a string, so postId is converted before comparing. For example, postId
        // 42 matches only the id "42".
        if (id == item.postId.toString()) {
            // The progress bar shown here is hidden again when loadComments succeeds.
            view?.setProgressBarVisibility(View.VISIBLE)
            refreshPost(BlogPostItem.toBlogPostItem(event.contentItem))
        }
    }

    fun loadBlogPost() {
        try {
            // If the extra is missing or does not parse, the error is logged and the method
            // returns. setupBodyWebView (the web view setup) and showPost are then never called, and item stays unset.
            val blogPostJson = activity.intent.getStringExtra("BlogPost")
                    ?: throw Exception("intent.getStringExtra(BlogPostJson) returned null")
            // The cast accepts null so the elvis branch can turn a null parse result into an
            // exception. That exception is caught below.
            item = AssetsHelper.fromJson(blogPostJson, BlogPostItem::class.java) as BlogPostItem?
                    ?: throw Exception("AssetsHelper.ObjectFromString() returned null for input string of length ${blogPostJson.length}")
        } catch (e: Exception) {
            Log.w("BlogPresenter", "Failed to load blog post", e)
            return
        }

        view?.setupBodyWebView()
        showPost()
    }

    fun loadUserMenuIcon(icon: ImageView) {
        ServiceLocator.Instance.require(IPersonService::class.java)
                .fetchCurrentPerson().onSuccess(
                        Continuation<Person, Unit> { t ->
                            val assetId = t.result!!.assetId
                            ImageHelper.loadAssetImage(icon, assetId, 5, R.drawable.person_silhouette)
                            icon.setOnClickListener {
                                val content = activity.findViewById<View>(android.R.id.content)
                                KeyboardHelper.hideKeyboard(content)
                                activity.openDrawer(GravityCompat.END)
                            }
                        })
    }

    @Subscribe
    fun onItemChanged(event: BlogPostCommentReplyChangedEvent) {
        val targetId = event.blogComment.targetId
        // Both ids are numbers here, so a reply is handled only when its target is this post.
        if (targetId == item.postId) {
            // The changed comment is handed to the new adapter so the rebuilt list knows about it.
            loadComments(event.blogComment)
        }
    }

    private fun loadComments(comment: BlogComment?) {
        BlogComments().get(
                item.blogId.toString(), item.postId.toString())
                .onSuccess(Continuation {
                    val comments: BlogComments = it.result
                    // A response with no items list is treated as an empty list, so the adapter is
                    // still built.
                    val result = comments.items ?: listOf()
                    val targetId = item.postId
                    val blogId = item.blogId
                    val commentsAdapter = BlogCommentsAdapter(activity, result, blogId, targetId, this@BlogPostExpandedPresenter, comment)
                    // Every successful load replaces the view's adapter with a new one, instead of
                    // updating the existing list.
                    view?.setupComments(commentsAdapter, this)
                    view?.setProgressBarVisibility(View.GONE)
                })
    }

    /**
     * Only the likes and comments counters are rebound from the event's copy; item itself is not
     * replaced.
     */
    private fun refreshPost(blogPost: BlogPostItem) {
        view?.bindLikesAndComments(blogPost)
        loadComments(null)
    }
}
