/*
 * Renders an expanded blog post inside a LinearLayout. It inflates its layout, then exposes
 * setters that a presenter calls to fill in the author, title, summary, image, HTML body, like
 * state and comments. Clicks on the like, comment and author views are passed back to the
 * presenter, which must be supplied through setupPresenter or setupComments before any of those
 * handlers run. The overflow button asks whether the current user is subscribed to the blog,
 * offers subscribe or unsubscribe to match, and reports the result with a popup or a toast.
 */
package com.prirera.interact.blogs

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import bolts.Continuation
import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.ICallback
import com.prirera.interact.blogs.comments.adapters.BlogCommentsAdapter
import com.prirera.interact.helpers.CustomWebViewClient
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITenantInformationService

import kotlinx.android.synthetic.main.activity_blog_post_expanded.*

class BlogPostExpandedViewImpl(context : Context, attrs : AttributeSet?) :
        LinearLayout(context, attrs), IBlogPostExpandedView {

    // Set by setupPresenter or setupComments. Every click listener here reads it, so no listener
    // may fire before one of those calls.
    private lateinit var presenter : IBlogPostExpandedPresenter
    // Holds the current person's id as text. It stays uninitialized while no current person is
    // available, which the overflow click handler checks before using it.
    private lateinit var userId : String
    private var baseUrl : String = ""

    init {
        // Inflation must come first, because every synthetic view reference below resolves against
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.activity_blog_post_expanded, this)
        baseUrl = "https://${ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo.apiDomain}/"
        // May leave userId unset if no person is loaded yet; the overflow menu handler retries.
        loadUserId()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setupBodyWebView() {
        // The CustomWebViewClient gets an empty callback, so its boolean result is ignored here.
        blog_body_web_view.settings.javaScriptEnabled = true
        blog_body_web_view.webViewClient = CustomWebViewClient(blog_body_web_view, true, ICallback<Boolean> { })
    }

    override fun setAuthorIcon(assetId : Int?) {
        // A null asset id leaves whatever icon the layout already shows.
        assetId?.let { ImageHelper.loadAssetImage(authorIcon, it, 5, R.drawable.person_silhouette) }
    }

    override fun setAuthorJobRole(jobTitle : String?) {
        author_job_role.text = jobTitle
    }

    override fun setAuthorName(name : String?) {
        authorName.text = name
    }

    override fun setBlogPostBody(body : String?) {
        // Mirrors the device layout direction, so right-to-left locales render the body text
        // right-aligned.
        val direction = if(DeviceHelper.isRtl()) "rtl" else "ltr"
        val blogBody = StringHelper.parseMentions(body)
        // Wraps the body in a minimal page with inline CSS: a white background, no margins, and
        // images capped at the view width with their aspect ratio kept. The history URL is null.
        blog_body_web_view.loadDataWithBaseURL(baseUrl, "<html dir=\"$direction\" lang=\"\"><body>$blogBody<style>body {\n" +
                "    background-color: #FFFFFF;\n" +
                "    color: #383A42;\n" +
                "    padding: 0px;\n" +
                "    margin: 0px;\n" +
                "}\n" +
                " img {\n" +
                "max-width: 100%;\n" +
                "height: auto;\n" +
                "}\n" +
                "</style></body></html>", "text/html", "UTF-8", null)
    }

    override fun setBlogPostImage(assetId : Int?) {
        // Zero is treated the same as a missing image. Like the summary and title setters, this
        // only ever shows its view, so an absent value leaves the view's current visibility as it
        // is.
        if (assetId != null && assetId != 0) {
            post_image.visibility = View.VISIBLE
            ImageHelper.loadAssetImage(post_image, assetId, 8, R.drawable.page_placeholder)
        }
    }

    override fun setBlogPostSummary(summary : String?) {
        if (!summary.isNullOrEmpty()) {
            post_summary.visibility = View.VISIBLE
            post_summary.text = summary
        }
    }

    override fun setBlogPostTitle(title : String?) {
        if (!title.isNullOrEmpty()) {
            post_title.visibility = View.VISIBLE
            post_title.text = title
        }
    }

    // Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
    override fun setProgressBarVisibility(visible : Int) {
        progressBar.visibility = visible
    }

    override fun setTimeAgo(dateAdded : String?) {
        // The date string is parsed as UTC first, so the relative text is measured from that
        // instant.
        timeAgo.text = StringHelper.getRelativeTime(StringHelper.parseUtcDate(dateAdded))
    }

    override fun setupAuthorAsClickable(authorId : Int?) {
        // With a null id none of the four author views become clickable; otherwise all four open
        // the same profile.
        if (authorId != null) {
            bindClickListener(authorName, authorId)
            bindClickListener(authorIcon, authorId)
            bindClickListener(timeAgo, authorId)
            bindClickListener(author_job_role, authorId)
        }
    }

    override fun setupLikesButton(item : BlogPostItem) {
        // Renders the current like state before the listener is attached; the toggle itself is
        // left to the presenter.
        bindLikesAndComments(item)

        button_like.setOnClickListener {
            presenter.toggleLike()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupPresenter(pres : IBlogPostExpandedPresenter) {
        presenter = pres

        // The comment button sits inside the included button bar, so it is found through that
        // container.
        like_and_comment_buttons_view.findViewById<View>(R.id.button_comment).setOnClickListener {
            presenter.onCommentClicked()
        }
    }

    override fun setupSubscribeButton(blogId : String) {


        more_options.setOnClickListener { view ->

            if (!this@BlogPostExpandedViewImpl::userId.isInitialized) loadUserId()
            if (!this@BlogPostExpandedViewImpl::userId.isInitialized) return@setOnClickListener

            // A new menu is built on every click, so items from earlier clicks never pile up.
            var popup = PopupMenu(this@BlogPostExpandedViewImpl.context, more_options)

            // Only one item is added: unsubscribe when the lookup reports true, subscribe
            // otherwise.
            IsUserSubscribedToBlogPost().get(blogId, userId).continueWith(object : Continuation<Boolean, Unit> {
                override fun then(task: Task<Boolean>) {
                    if (task.result) {
                        popup.menu.add(1, R.string.unsubscribe, 1, resources.getString(R.string.unsubscribe))
                    }
                    else {
                        popup.menu.add(1, R.string.subscribe, 2, resources.getString(R.string.subscribe))
                    }

                    popup.setOnMenuItemClickListener { item ->
                        if (item.title == resources.getString(R.string.subscribe))
                        {
                            subscribe(blogId)
                        }
                        else
                        {
                            unsubscribe(blogId)
                        }

                        true
                    }
                    popup.show()
                }
            })
        }

    }

    private fun loadUserId() {
        // currentPerson can be null, in which case userId is left untouched.
        var person = ServiceLocator.Instance.require(IPersonService::class.java).currentPerson
        if (person != null) {
            userId = person.id.toString()
        }
    }

    private fun unsubscribe(blogId: String) {
        val unSubscribeToBlogItem = UnSubscribeBlogPostItem()
        unSubscribeToBlogItem.get(blogId, userId).continueWith(object:Continuation<Void?, Unit> {
            override fun then(task: Task<Void?>) {
                // A cancelled or failed request shows the error string in a popup; only success
                // gives a short toast.
                if (task.isCancelled || task.isFaulted) {
                    var errorMessage = resources.getString(R.string.unsubscribe_Error)
                    PopupHelper.showMessage(context, errorMessage)
                } else {
                    var successMessage = resources.getString(R.string.unsubscribe_successfully)
                    Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun subscribe(blogId: String) {
        val subscribeAfterSignInRequestable = SubscribeBlogPostItem()
        subscribeAfterSignInRequestable.get(blogId, userId).continueWith(object : Continuation<Void?, Unit> {
            override fun then(task: Task<Void?>) {
                // Same outcome handling as unsubscribe, with the subscribe strings.
                if (task.isCancelled || task.isFaulted) {
                    var errorMessage = resources.getString(R.string.subscribe_Error)
                    PopupHelper.showMessage(context, errorMessage)
                }
                else {
                    var successMessage = resources.getString(R.string.subscribed_successfully)
                    Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun bindLikesAndComments(item : BlogPostItem) {
        // Setup the like button state for the item.
        button_like.isActivated = item.isLiked
        // The label shows the action a tap would take, so a liked post reads "unlike".
        button_like.text = resources.getString(if (button_like.isActivated) R.string.unlike else R.string.like)

        if (button_like.isActivated) {
            // Getting accent color from tenant.
            val accentColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.accentColor

            // Change like button icon tint to grey.
            button_like.setIconTintResource(R.color.textGrey)

            // Change the button icon tint to accent color.
            val wrapDrawable = button_like.icon
            if (wrapDrawable != null) {
                // The tint goes on the drawable's current state, and only when the tenant supplies
                // an accent color.
                val unwrappedDrawable = wrapDrawable.current
                if (unwrappedDrawable != null && accentColor != null) {
                    DrawableCompat.setTint(unwrappedDrawable, accentColor)
                }
            }

            // Change the button text color to accent color.
            if (accentColor != null) {
                button_like.setTextColor(accentColor)
            }
        }
        else {
            // Change the button text color to grey.
            button_like.setTextColor(ContextCompat.getColor(context, R.color.textGrey))
        }

        // The likes and comments counts are turned into a single summary line.
        likesAndComments.text = LikesCommentsHelper.summarize(item.stats.likes, item.stats.comments, context, false)
    }

    private fun bindClickListener(view : View?, personId : Int) {
        view?.isClickable = true
        // The views are made clickable but not focusable, so they respond to taps without taking
        // focus.
        view?.isFocusable = false
        view?.setOnClickListener {
            presenter.openPersonProfile(personId)
        }
    }

    override fun setupComments(adapter : BlogCommentsAdapter, pres : IBlogPostExpandedPresenter) {
        // This also sets the presenter, so the click listeners work even when this is the only
        // setup call made.
        presenter = pres
        blog_comments.adapter = adapter
        blog_comments.visibility = View.VISIBLE
    }

}
