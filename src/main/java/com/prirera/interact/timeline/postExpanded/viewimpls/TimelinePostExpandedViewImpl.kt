/*
 * A vertical layout that inflates the expanded-post screen and hosts its RecyclerView of post
 * items. bind must run before the other methods, because it sets the presenter and the list's
 * adapter and layout manager. scrollToAttachment searches presenter.listItems for the first media
 * or non-media attachment and uses that index as the list position, so the presenter's list order
 * must match the adapter's.
 */
package com.prirera.interact.timeline.postExpanded.viewimpls

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.prirera.interact.R
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.timeline.postExpanded.adapter.PostExpandedAdapter
import com.prirera.interact.timeline.postExpanded.interfaces.ITimelinePostExpandedPresenter
import com.prirera.interact.timeline.postExpanded.interfaces.ITimelinePostExpandedView
import com.prirera.interact.timeline.postExpanded.models.PostExpandedAttachmentItem
import kotlinx.android.synthetic.main.activity_timeline_post_expanded.view.*

class TimelinePostExpandedViewImpl constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
        ITimelinePostExpandedView {

    // Set only in bind; calling scrollToAttachment or the touch handler before bind throws on this
    // uninitialized lateinit property.
    private lateinit var presenter: ITimelinePostExpandedPresenter

    init {
        // Inflates into this view as parent, so the synthetic view references below resolve to
        // this layout's children.
        LayoutInflater.from(context).inflate(R.layout.activity_timeline_post_expanded, this)
    }

    override fun scrollToAttachment(hasSupporteMedia: Boolean) {
        if (hasSupporteMedia) {
            // indexOfFirst yields -1 when no attachment item is a supported media file.
            val firstImagePosition = presenter.listItems.indexOfFirst { it is PostExpandedAttachmentItem && it.isSupportedMediaFile }
            // The 200 ms delay defers the scroll until after the current layout pass; an offset of
            // 0 puts the item's top at the list's top edge.
            postDelayed({
                (extended_timeline_recycler_view.layoutManager!! as LinearLayoutManager).scrollToPositionWithOffset(firstImagePosition, 0)
            }, 200)
        } else {
            val firstDocPosition = presenter.listItems.indexOfFirst { it is PostExpandedAttachmentItem && !it.isSupportedMediaFile }
            // Jumps near the first document at once; the delayed call then aligns it to the top.
            extended_timeline_recycler_view.scrollToPosition(firstDocPosition)
            // Waits 300 ms, after scrollToPosition has been given the same position.
            postDelayed({
                (extended_timeline_recycler_view.layoutManager!! as LinearLayoutManager).scrollToPositionWithOffset(firstDocPosition, 0)
            }, 300)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bind(adapter: PostExpandedAdapter, pres: ITimelinePostExpandedPresenter) {
        this.presenter = pres
        extended_timeline_recycler_view.adapter = adapter
        extended_timeline_recycler_view.layoutManager = LinearLayoutManager(extended_timeline_recycler_view.context)
        (extended_timeline_recycler_view.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // The text row is shown only for a non-empty actionText; null or "" hides it with GONE.
        post_timeline_text.visibility = if (!presenter.getItem().actionText.isNullOrEmpty()) View.VISIBLE else View.GONE

        post_timeline_text.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    presenter.onTextTouched()
                }
                // Returning false does not consume the touch, so the text view still handles it
                // normally after the presenter is told about the release.
                return false
            }
        })
    }

    override fun applyConfiguration(cfg: Configuration) {
        ViewHelper.applyGridPadding(resources, mainContent, cfg)
    }

    fun scrollToBottom() {
        // The last index is itemCount - 1; with 5 items this scrolls to position 4.
        extended_timeline_recycler_view.smoothScrollToPosition(extended_timeline_recycler_view.adapter!!.itemCount - 1)
    }
}
