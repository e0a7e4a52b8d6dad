/*
 * Declares the home tab presenter contract: it supplies the widget list and reacts to
 * configuration changes.
 */
package com.prirera.interact.home.interfaces

import android.content.res.Configuration
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.mvp.IBaseTabPresenter

interface IHomePagePresenter: IBaseTabPresenter {
    fun getWidgets(): List<WidgetEx>

    fun onConfigurationChanged(newConfig: Configuration)
}
