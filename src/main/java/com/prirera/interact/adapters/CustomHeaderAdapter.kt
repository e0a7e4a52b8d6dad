/*
 * Keeps header view holders in a map keyed by header position and shifts adapter positions past
 * them via toDataPosition. Header visibility works by resizing the row to zero height. If the row
 * has no layout params yet, the change is retried after the next layout. Each header change calls
 * notifyDataSetChanged. Animated stub views keep their AnimatorSet in a view tag, and this
 * adapter, as their attach listener, restarts or cancels it.
 */
package com.prirera.interact.adapters

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.helpers.ViewHelper

/**
 * Adapter that can show header views.
 */
abstract class CustomHeaderAdapter<T> : BaseMvpAdapter<T>(), View.OnAttachStateChangeListener {

    /**
     * Stores the last requested visibility so a deferred retry applies the newest value rather
     * than the one captured when it was scheduled.
     */
    private var visible: Boolean = true
    /**
     * Keys are header positions, so adding at an existing position replaces that header instead of
     * adding a second.
     */
    private val headerViewHolders: HashMap<Int, HeaderViewHolder> = HashMap()
    private val interpolator = AccelerateDecelerateInterpolator()

    /**
     * Sets the visibility of the first header.
     * @param newVisible visible header view
     */
    fun setHeaderVisible(newVisible: Boolean) {
        setHeaderVisibility(newVisible, 0)
    }


    fun getHeaderViewHolders() = headerViewHolders

    open fun getHeaderViewHolder() = getHeaderViewHolderAt(0)

    fun hasHeaders() = (getHeaderCount() > 0)

    fun getHeaderCount() = getHeaderViewHolders().size

    /**
     * Throws when no header is stored at the position.
     */
    open fun getHeaderViewHolderAt(position: Int): HeaderViewHolder = getHeaderViewHolders()[position]!!

    fun hasHeaderAt(position: Int): Boolean = hasHeaders() && getHeaderViewHolders().get(position) != null

    /**
     * Restarts the set that animateStubViews stored on the view, so the fade replays after it is
     * re-attached.
     */
    override fun onViewAttachedToWindow(v: View?) {
        val animatorSet = v?.getTag(R.id.anim_id) as AnimatorSet?
        animatorSet?.start()
    }

    override fun onViewDetachedFromWindow(v: View?) {
        val animatorSet = v?.getTag(R.id.anim_id) as AnimatorSet?
        animatorSet?.cancel()
    }

    /**
     * To get animation after attach

     * @param stub view
     * *
     * @param ids  ids of the animated child views
     */
    protected fun animateStubViews(stub: View, vararg ids: Int) {
        val animationDuration = 500
        // Scale comes from the system animator duration setting, e.g. 0.5 gives 250 ms.
        val scale = getAnimatorDurationScale(stub.context)
        val duration = (animationDuration * scale).toLong()
        // A scale of zero means animations are off, so no set is built, tagged or listened for.
        if (scale > 0) {
            val animatorSet = AnimatorSet()
            val animators = ArrayList<Animator>()
            for (id in ids) {
                val child = stub.findViewById<View>(id)
                animators.add(createAlphaAnimator(child))
            }
            animatorSet.playTogether(animators)
            animatorSet.interpolator = interpolator
            animatorSet.duration = duration
            animatorSet.start()
            // The tag lets the attach and detach callbacks find this set later.
            stub.setTag(R.id.anim_id, animatorSet)
            stub.addOnAttachStateChangeListener(this)
        }
    }

    fun addHeader(headerView: View, position: Int) {
        headerViewHolders.remove(position)
        headerViewHolders.put(position, HeaderViewHolder(headerView))
        notifyDataSetChanged()
    }

    /**
     * Subtracts the total header count, whatever positions the headers use; with two headers,
     * adapter position 5 maps to data index 3.
     */
    fun toDataPosition(position: Int): Int {
        var pos = position
        if (hasHeaders()) {
            pos -= headerViewHolders.size
        }
        return pos
    }

    /**
     * Sets visibility of the header at [position] and saves it.
     */
    public fun setHeaderVisibility(newVisible: Boolean, position: Int) {
        // It needs to store visible in other case real visibility of header do not know
        visible = newVisible

        headerViewHolders.get(position)?.apply {
            val layout = this.itemView?.getLayoutParams()
            // A hidden header keeps zero height and INVISIBLE, so it takes no space and is not
            // drawn.
            if (layout != null && this.itemView != null) {
                // Layout params exist, so the header can be resized directly.
                val height = if (newVisible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                layout.height = height
                this.itemView?.visibility = if (newVisible) View.VISIBLE else View.INVISIBLE
            } else {
                // Without layout params the height can't be set yet, so the call is repeated after
                // the next layout, reading the stored visible flag.
                ViewHelper.runOnNextLayout(itemView) {
                    setHeaderVisibility(visible, position)
                }
            }
        }
        notifyDataSetChanged()
    }
    
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
