package com.prirera.interact.home.interfaces

import android.content.res.Configuration
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.mvp.MvpView

interface IHomePageView : MvpView {
    override fun applyConfiguration(cfg: Configuration)

    fun updateWidget(widget: WidgetEx)

    /**
     * Callers that omit showMessage get the indicator shown or hidden without the progress
     * message.
     */
    fun setActivityIndicatorVisible(visible: Boolean, showMessage: Boolean = false)

    fun hideLoading()

    fun showWidgets()

    fun setBroadcastsVisibility(visible: Boolean)

    fun setNoWidgetsVisible(showNoWidgetsMessage: Boolean)
}
