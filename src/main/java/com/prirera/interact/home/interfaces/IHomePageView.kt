package com.prirera.interact.home.interfaces

import android.content.res.Configuration
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.mvp.MvpView

interface IHomePageView : MvpView {
    override fun applyConfiguration(cfg: Configuration)

    fun showWidget(widget: WidgetEx)

    /**
     * Callers that omit animated get the indicator shown or hidden without animation.
     */
    fun setActivityIndicatorVisible(visible: Boolean, animated: Boolean = false)

    fun hideLoading()

    fun showWidgets()

    fun setBroadcastsVisibility(visible: Boolean)

    fun setNoWidgetsVisible(showNoWidgetsMessage: Boolean)
}
