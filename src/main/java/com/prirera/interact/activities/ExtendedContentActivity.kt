/*
 * Shows one widget, chosen by the WidgetService.widgetIdKey extra, below a toolbar that carries
 * the app logo. setUpContent looks the widget up through IWidgetService, titles the toolbar, adds
 * an ExtendedContentViewImpl to the root container and wires an ExtendedContentPresenter to it. If
 * the lookup returns null, the activity finishes before the view or presenter is created. The
 * activity registers itself on the Otto Bus in onCreate and unregisters in onDestroy, and it
 * forwards configuration changes to the content view.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.content.extendedContent.presenter.ExtendedContentPresenter
import com.prirera.interact.content.extendedContent.viewimpls.ExtendedContentViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.services.WidgetService
import com.squareup.otto.Bus

/**
 *  Shows a content widget in its extended view
 */
class ExtendedContentActivity : BaseMVPActivity() {

    /**
     * Resolved from the ServiceLocator when the activity object is constructed, so the service
     * must already be registered by then.
     */
    private val preferences = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    private lateinit var presenter: ExtendedContentPresenter
    private lateinit var contentView: ExtendedContentViewImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar_and_image)

        setUpContent()

        val appLogoPath = preferences.get("app_logo")
        ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_app_logo), appLogoPath)

        // This runs even after setUpContent has called finish(), so the unregister in onDestroy
        // always has a matching registration.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        contentView.applyConfiguration(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()

        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    private fun setUpContent() {
        val widgetId = intent.getStringExtra(WidgetService.widgetIdKey)
        val widget = ServiceLocator.Instance.require(IWidgetService::class.java).getWidgetById(widgetId)

        if (widget == null) {
            finish()
            return
        }

        // When the widget has no title, the localized "content" string is used instead.
        val toolbarTitle: String = widget.title ?: getString(R.string.content)
        setupToolbar(findViewById(R.id.toolbar), toolbarTitle)

        contentView = ExtendedContentViewImpl(this, null)
        findViewById<LinearLayout>(R.id.root_container).addView(contentView)

        // The presenter goes on the bus and receives the widget before the view is attached. The
        // current configuration is applied last, so the view starts in the same state that
        // onConfigurationChanged gives it later.
        presenter = ExtendedContentPresenter(this)
        presenter.registerBus()
        presenter.initialize(widget)
        presenter.attachView(contentView)
        contentView.applyConfiguration(applicationContext.resources.configuration)
    }
}
