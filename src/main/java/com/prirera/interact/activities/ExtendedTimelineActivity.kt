/*
 * Shows one timeline widget full-screen, with a toolbar button that opens the post composer.
 * setUpTimeline looks the widget up by the id extra and finishes if it is missing. Otherwise it
 * sets up the toolbar, then builds an ExtendedTimelineViewImpl and an ExtendedTimelinePresenter
 * tagged with the TimelineExtended sender. The activity also listens on the Otto Bus for
 * TimelineWidgetRefreshEvent and triggers delayed refreshes through the presenter. onDestroy
 * unregisters the presenter only if it was created, and always unregisters the activity from the
 * bus.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Widget
import com.prirera.interact.services.WidgetService
import com.prirera.interact.timeline.extendedTimeline.presenter.ExtendedTimelinePresenter
import com.prirera.interact.timeline.extendedTimeline.viewimpls.ExtendedTimelineViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 *  Shows a timeline widget in its extended view
 */
class ExtendedTimelineActivity : BaseMVPActivity() {

    private val preferences = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    private lateinit var timelineView: ExtendedTimelineViewImpl
    private lateinit var presenter: ExtendedTimelinePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar_and_image)

        setUpTimeline()

        // Registration happens even when setUpTimeline finished early. That is why onPostRefresh
        // checks that timelineView is initialized before it uses the view or the presenter.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        timelineView.applyConfiguration(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter is never assigned when the widget lookup fails. This check stops the
        // lateinit access from throwing during teardown.
        if (this::presenter.isInitialized) {
            presenter.unregister()
        }
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    @Subscribe
    fun onPostRefresh(event: TimelineWidgetRefreshEvent) {
        // Skips refresh events this screen sent itself; events from other senders refresh after
        // one second once the view has been set up.
        if (event.sender != TimelineWidgetRefreshEvent.Sender.TimelineExtended && this::timelineView.isInitialized) {
            // postDelayed on the view runs the refresh on the main thread about 1000 ms later.
            timelineView.postDelayed({
                presenter.refresh(false)
            }, 1000)
        }
    }

    private fun setUpTimeline() {

        val widgetId = intent.getStringExtra(WidgetService.widgetIdKey)
        val widget = ServiceLocator.Instance.require(IWidgetService::class.java).getWidgetById(widgetId)

        if (widget == null) {
            finish()
            return
        }

        setUpToolbar(widget)

        timelineView = ExtendedTimelineViewImpl(this, false , false)
        findViewById<LinearLayout>(R.id.root_container).addView(timelineView)
        // The presenter is tagged with the same sender value that onPostRefresh filters out.
        presenter = ExtendedTimelinePresenter(this, TimelineWidgetRefreshEvent.Sender.TimelineExtended)
        // The widget must be set before attachView so the presenter has data when the view
        // attaches; setWidget also loads the first page.
        presenter.setWidget(widget)
        presenter.attachView(timelineView)
        timelineView.applyConfiguration(applicationContext.resources.configuration)
    }

    private fun setUpToolbar(widget: Widget) {
        // A null or blank widget title falls back to the timeline tab title.
        val title = StringHelper.defaultIfBlank(widget.title, resources.getString(R.string.tab_title_timeline))
        setupToolbar(findViewById(R.id.toolbar), title)

        // The toolbar_logo view here acts as the add-post button: it gets the icon, the
        // accessibility description and the click handler that follow.
        findViewById<ImageView>(R.id.toolbar_logo).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_button_timeline_black))

        findViewById<ImageView>(R.id.toolbar_logo).contentDescription = getString(R.string.cd_create_new_post)

        findViewById<ImageView>(R.id.toolbar_logo).setOnClickListener {

            val intent = Intent(this, ComposerPostTextActivity::class.java)
            // The composer's UI state is passed as the enum constant's name string, not the enum
            // itself.
            intent.putExtra("UI_state", ComposerPostTextState.TimelinePost.name)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent, null)
        }

        // The app logo goes into the separate toolbar_app_logo view, not the add-post button
        // above.
        val appLogoPath = preferences.get("app_logo")
        ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_app_logo), appLogoPath)
    }
}
