/*
 * Adds a banner-broadcast view as header 0 unless showHeader is false. When the stored header view
 * is already attached to a window, it hands out a new banner view instead, without storing it.
 */
package com.prirera.interact.adapters

import android.content.Context
import com.prirera.interact.broadcasts.bannerbroadcasts.BannerBroadcastsViewImpl
import kotlin.jvm.JvmField

/**
 * Header adapter that can show banner broadcasts as its first header.
 */
abstract class BroadcastHeaderAdapter<T> @JvmOverloads constructor(ctx: Context, showHeader: Boolean = true) : CustomHeaderAdapter<T>() {

    private val context: Context = ctx

    @JvmField
    protected val headerViewType = 999

    init {
        if (showHeader) {
            addHeader(BannerBroadcastsViewImpl(context, null), 0)
        }
    }

    override fun getHeaderViewHolder(): HeaderViewHolder {
        // This goes through the base lookup, so it throws when no header sits at position 0.
        val header = super.getHeaderViewHolder().itemView
        return if (header.isAttachedToWindow) {
            //must not add header to other view
            HeaderViewHolder(BannerBroadcastsViewImpl(context, null))
        } else {
            super.getHeaderViewHolder()
        }
    }

    /**
     * Requires a header at position 0; with showHeader false the map entry is null and the cast
     * fails.
     */
    fun hasBanners(): Boolean = (getHeaderViewHolders()[0]?.itemView as BannerBroadcastsViewImpl).getBannerBroadcastList().size > 0
}
